/*
 * Robolectric tests of FCM pushes by behavior. SIMPLE posts a swipeable notification that opens
 * its url, and RINGING posts an ongoing call notification with a looping ringtone and vibration.
 * DISMISS removes a call, closes its open ringing screen and blocks later pushes with that id. A
 * SIMPLE push's delivery report reaches the backend.
 */
package com.mellatro

import android.app.Notification
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.mellatro.Core.Core
import com.mellatro.Device.app
import com.mellatro.Device.notificationManager
import com.mellatro.Device.push
import com.mellatro.backend.Backend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val backend = Backend("1.0.8", "1.0.0")

    @Before
    fun pointAtBackend() {
        // Only the delivery-report client is pointed at this backend; no launch happens here.
        com.mellatro.API.ApiClient.booghBaseUrl = backend.url
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * The id is passed as given so tests can pad it with spaces.
     */
    private fun ringing(id: String) = mapOf("id" to id, "behavior" to "RINGING", "title" to "Driver", "subtitle" to "Peugeot 206", "content" to "is calling")

    /**
     * Inflates the notification's expanded layout, where the tests find its texts and buttons.
     */
    private fun shownView(id: Int): View = notificationManager.getNotification(id).bigContentView.apply(app, FrameLayout(app))

    /**
     * Read anew on each use, so it follows the player of the latest ringing push.
     */
    private val player get() = shadowOf(Core.instance!!.dataHolder.ringingMediaPlayer)

    /**
     * Ringing counts only when the player is started and the vibrator runs.
     */
    private fun isRinging() = player.state == ShadowMediaPlayer.State.STARTED &&
        shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating

    // The user taps a button of the notification; its broadcast arrives through the main looper
    private fun tap(id: Int, button: Int) {
        shownView(id).requireViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun acceptAndOpen(id: Int): RingingScreenActivity {
        tap(id, R.id.accept)
        return Robolectric.buildActivity(RingingScreenActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun simplePushShowsANotificationThatOpensItsUrlAndIsReported() {
        // The padded id " 7 " still posts notification 7.
        push(mapOf("id" to " 7 ", "behavior" to "SIMPLE", "title" to "Service due", "subtitle" to "Peugeot 206",
            "content" to "Book a visit", "url" to "https://app.pwa-host.example/service", "dismissible" to "true"))
        val notification = notificationManager.getNotification(7)
        assertEquals("FIREBASE_CHANNEL", notification.channelId)
        // A SIMPLE notification is not ongoing, so the user can swipe it away.
        assertEquals(0, notification.flags and Notification.FLAG_ONGOING_EVENT)
        val view = shownView(7)
        assertEquals(listOf("Service due", "Peugeot 206", "Book a visit"),
            listOf(R.id.simple_notification_title, R.id.simple_notification_subtitle, R.id.simple_notification_content)
                .map { view.requireViewById<TextView>(it).also { assertEquals(View.VISIBLE, it.visibility) }.text.toString() })

        notification.contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, tap.component!!.className)
        assertEquals("https://app.pwa-host.example/service", tap.dataString)

        Device.idleUntil { backend.deliveryReports.isNotEmpty() }
        val report = backend.deliveryReports.single()
        assertEquals(listOf("7", Core.instance!!.dataHolder.uuid, "M"), listOf("message_id", "device_id", "app_id").map { report.get(it).asString })
    }

    @Test
    fun ringingPushRingsUntilRejectedAndAcceptOpensTheRingingScreen() {
        push(ringing(" 8"))
        assertTrue(notificationManager.getNotification(8).flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(Notification.CATEGORY_CALL, notificationManager.getNotification(8).category)
        assertTrue(isRinging())
        tap(8, R.id.reject)
        assertNull(notificationManager.getNotification(8))
        assertFalse(isRinging())
        // Reject releases the player, which ShadowMediaPlayer reports as END.
        assertEquals(ShadowMediaPlayer.State.END, player.state)

        push(ringing("9"))
        val screen = acceptAndOpen(9)
        assertEquals(listOf("Driver", "Peugeot 206", "is calling"),
            listOf(R.id.ringing_title, R.id.ringing_subtitle, R.id.ringing_content).map { screen.requireViewById<TextView>(it).text.toString() })
        // Opening the ringing screen stops the ringing.
        assertFalse(isRinging())
    }

    @Test
    fun dismissPushRemovesTheCallAndLaterPushesWithItsIdAreIgnored() {
        push(ringing("10"))
        val screen = acceptAndOpen(10)
        push(ringing("11"))
        // The trailing space is trimmed, so this ends call 11, while ringing screen 10, with
        // another id, stays open.
        push(mapOf("id" to "11 ", "behavior" to "DISMISS"))
        assertNull(notificationManager.getNotification(11))
        assertFalse(isRinging())
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        assertFalse(screen.isFinishing)

        push(mapOf("id" to "10", "behavior" to "DISMISS"))
        // Dismissing id 10 reaches the open screen through its broadcast and finishes it.
        assertTrue(screen.isFinishing)
        assertNull(notificationManager.getNotification(10))

        push(mapOf("id" to "10", "behavior" to "SIMPLE", "title" to "late"))
        push(mapOf("id" to "11", "behavior" to "RINGING", "title" to "late"))
        // Dismissed ids are remembered, so later pushes with them show nothing, whatever their
        // behavior.
        assertEquals(0, notificationManager.size())
    }

    @Test
    fun launcherOpenedFromARingingNotificationStopsTheCall() {
        push(ringing("12"))
        val firstRing = player
        push(ringing("13"))
        // A second ringing push releases the first push's player.
        assertEquals(ShadowMediaPlayer.State.END, firstRing.state)
        notificationManager.getNotification(12).contentIntent.send()
        val url = Device.openInBrowser(shadowOf(app).nextStartedActivity)
        assertNull(notificationManager.getNotification(12))
        // Only notification 12 is cancelled; 13 stays posted, though its ringing stops too.
        assertEquals(1, notificationManager.size())
        assertFalse(isRinging())
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        // The ringing payload has no url, so the launcher falls back to this default.
        assertEquals("https://app.vendor.example", url.toString().substringBefore('?'))
    }
}
