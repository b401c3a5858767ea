package com.mellatro

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.SystemClock

import com.google.firebase.messaging.RemoteMessage
import com.mellatro.API.ApiClient
import com.mellatro.Services.FirebaseNotificationService
import com.mellatro.backend.Backend

import org.junit.Assert.assertNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.util.DataSource

import java.time.Duration

// The device and its user around the app, as the tests and the start drive it under Robolectric
object Device {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    val notificationManager get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    /**
     * Uptime at launch; both the 3.5 s wait and the looper checks are measured from it.
     */
    private var launchStart = 0L

    fun setInternet(connected: Boolean) {
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (connected) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // Capabilities without NET_CAPABILITY_INTERNET make the active network look offline.
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
    }

    // Runs the main looper, without moving its clock, while the backend answers on other threads
    fun idleUntil(condition: () -> Boolean) {
        // The 10 s limit is wall-clock time, not the looper's paused clock.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting" }
            mainLooper.idle()
            // The sleep gives the backend's threads time to answer before the next pass.
            Thread.sleep(10)
        }
    }

    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    // Starts the app as the launcher does, against the backend
    fun launchMain(backend: Backend): MainActivity {
        ApiClient.switchBaseUrl = backend.url
        // Both base URLs point at the local Backend, so no request leaves the machine.
        ApiClient.booghBaseUrl = backend.url
        // Taken before setup, because the activity schedules its launch from its own start.
        launchStart = SystemClock.uptimeMillis()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    // The user allows notifications when asked
    fun answerPermission(activity: Activity) {
        // The request can come later than setup, for example after the network check.
        idleUntil { shadowOf(activity).lastRequestedPermission != null }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val request = shadowOf(activity).lastRequestedPermission
        // Reading nextStartedActivity consumes the permission screen, so later reads see the app's
        // own launch.
        check(shadowOf(activity).nextStartedActivity.action == PackageManager.ACTION_REQUEST_PERMISSIONS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    // Waits for an update dialog or for the launch to be scheduled, which must not come before 3.5 s
    fun awaitDialogOrLaunch(activity: Activity): Dialog? {
        // A task due at or after launchStart + 3500 means the launch is queued but not yet run.
        idleUntil { shownDialog() != null || mainLooper.nextScheduledTaskTime.toMillis() >= launchStart + 3500 }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        return shownDialog()
    }

    // Lets the main looper's clock run to 3.5 s after the start, less some milliseconds
    fun passLaunchWait(activity: Activity, lessMillis: Long = 0): Intent? {
        // Runs up to 3.5 s after the start. Example: with start 1000, now 1200 and lessMillis 1,
        // it idles for 3299 ms, to 4499.
        mainLooper.idleFor(Duration.ofMillis(launchStart + 3500 - lessMillis - SystemClock.uptimeMillis()))
        // Null when nothing was started, for example when the wait has not yet passed.
        return shadowOf(activity).nextStartedActivity
    }

    // LauncherActivity as the system starts it from the intent; returns the URL it handed to the browser
    fun openInBrowser(intent: Intent): Uri {
        // Only create runs, which is enough for the launcher to start the browser and finish.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).create().get()
        val browserIntent = shadowOf(launcher).nextStartedActivity
        check(browserIntent.action == Intent.ACTION_VIEW && launcher.isFinishing)
        return browserIntent.data!!
    }

    // FCM delivers a push; the data's values are all strings
    fun push(data: Map<String, String>) {
        // The phone's default ringtone, which a ringing push plays
        val ringtone = DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        // Without media info for this source, Robolectric cannot create the player. The 30 000 ms
        // length keeps the looping ring STARTED; the 0 means no preparation delay.
        ShadowMediaPlayer.addMediaInfo(ringtone, ShadowMediaPlayer.MediaInfo(30_000, 0))
        // A new service for each push, as a delivery gets it.
        Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
            .onMessageReceived(RemoteMessage(data))
        // Runs the broadcasts and other work that the push posted.
        mainLooper.idle()
    }
}
