/*
 * Robolectric tests of the launch path. MainActivity checks the version with the backend, asks for
 * notifications, and shows an update or no-internet dialog when needed. At 3.5 s after the start
 * it starts LauncherActivity, which opens the web app in the browser with device and attribution
 * values as query parameters. Each test's backend is stopped after it.
 */
package com.mellatro

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import com.mellatro.Core.Core
import com.mellatro.Device.answerPermission
import com.mellatro.Device.awaitDialogOrLaunch
import com.mellatro.Device.launchMain
import com.mellatro.Device.openInBrowser
import com.mellatro.Device.passLaunchWait
import com.mellatro.Services.AdTraceEventBuilder
import com.mellatro.Services.AnalyticsService
import com.mellatro.backend.Backend

import io.adtrace.sdk.AdTrace
import io.adtrace.sdk.AdTraceAttribution

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * App version 1.0.8 equals latest here, so this backend asks for no update.
     */
    private var backend = Backend("1.0.8", "1.0.0")

    @Before
    fun connect() = Device.setInternet(true)

    @After
    fun stopBackend() = backend.stop()

    /**
     * afterStart runs after MainActivity is created and before the permission answer; the
     * deferred-deeplink test delivers its deeplink there.
     */
    private fun launchToBrowser(afterStart: () -> Unit = {}): Uri {
        val activity = launchMain(backend)
        afterStart()
        answerPermission(activity)
        assertNull(awaitDialogOrLaunch(activity))
        return openInBrowser(passLaunchWait(activity)!!)
    }

    private fun launchUntilUpdateDialog(latest: String, minimum: String): MainActivity {
        // Replacing the field makes the After method stop this backend rather than the default
        // one.
        backend = Backend(latest, minimum)
        val activity = launchMain(backend)
        answerPermission(activity)
        return activity
    }

    @Test
    fun launchOpensTheBackendsWebAppAfterTheWait() {
        val activity = launchMain(backend)
        assertEquals("Version c 1.0.8", activity.requireViewById<TextView>(R.id.buildType).text.toString())
        answerPermission(activity)
        assertNull(awaitDialogOrLaunch(activity))
        // One millisecond before 3.5 s nothing has been started, so the launch is not early.
        assertNull(passLaunchWait(activity, 1))
        val url = openInBrowser(passLaunchWait(activity)!!)
        assertTrue(activity.isFinishing)

        val dataHolder = Core.instance!!.dataHolder
        assertEquals("https://app.pwa-host.example/home", url.toString().substringBefore('?'))
        assertTrue(dataHolder.fcmToken!!.isNotEmpty())
        // The URL carries the FCM token, the device uuid and the app version under these names.
        assertEquals(listOf(dataHolder.fcmToken, dataHolder.uuid, "1.0.8"), listOf("fcmToken", "deviceId", "app_version").map { url.getQueryParameter(it) })
        assertEquals(listOf("twa"), url.getQueryParameters("app_referrer"))
    }

    @Test
    fun noInternetDialogStaysUntilRetryFindsTheNetwork() {
        Device.setInternet(false)
        val activity = launchMain(backend)
        Device.idleUntil { Device.shownDialog() != null }
        val dialog = Device.shownDialog()!!
        // Back does not close the no-internet dialog; Retry with the network back does.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        Device.setInternet(true)
        dialog.requireViewById<View>(R.id.retry).performClick()
        answerPermission(activity)
        assertFalse(dialog.isShowing)
        assertNull(awaitDialogOrLaunch(activity))
        assertEquals(LauncherActivity::class.java.name, passLaunchWait(activity)!!.component!!.className)
    }

    @Test
    fun supportedUpdateShowsItsMessageAndDismissGoesOn() {
        val activity = launchUntilUpdateDialog("1.0.9", "1.0.0")
        val dialog = awaitDialogOrLaunch(activity)!!
        assertEquals("Version 1.0.9 is available", dialog.requireViewById<TextView>(R.id.updateDesc).text.toString())
        dialog.requireViewById<View>(R.id.dismiss).performClick()
        assertNull(awaitDialogOrLaunch(activity))
        assertEquals(LauncherActivity::class.java.name, passLaunchWait(activity)!!.component!!.className)
    }

    @Test
    fun unsupportedVersionForcesTheUpdate() {
        // Minimum 1.0.10 must count as above 1.0.8, so versions compare part by part as numbers:
        // as plain strings, "1.0.10" sorts before "1.0.8".
        val activity = launchUntilUpdateDialog("1.1.0", "1.0.10")
        val dialog = awaitDialogOrLaunch(activity)!!
        assertEquals("Version v1.0.8 is no longer supported; please install 1.1.0",
            dialog.requireViewById<TextView>(R.id.updateDesc).text.toString())
        assertEquals(View.INVISIBLE, dialog.requireViewById<View>(R.id.dismiss).visibility)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        dialog.requireViewById<View>(R.id.openUrl).performClick()
        val download = shadowOf(Device.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://downloads.pwa-host.example/mellatro-1.1.0.apk", download.dataString)
        assertNull(passLaunchWait(activity))
    }

    @Test
    fun backendDownLaunchesTheDefaultUrl() {
        // With the backend stopped before the launch, the app gets no answer and opens the default
        // URL, which has no path.
        backend.stop()
        assertEquals("https://app.pwa-host.example", launchToBrowser().toString().substringBefore('?'))
    }

    @Test
    fun adTraceDeeplinkAttributionAndAdIdReachTheUrl() {
        // Application.onCreate already ran AdTrace.onCreate, which clears delivered values, so
        // what is delivered here lasts through the launch.
        AdTrace.deliverGoogleAdId("gaid-1")
        AdTrace.deliverAttribution(AdTraceAttribution("adid-1", "tt", "tn", "net", "", null, "crt"))
        val url = launchToBrowser { AdTrace.deliverDeeplink(Uri.parse("mycar://app.pwa-host.example/cars?id=3")) }

        // The app's own parameters follow the deeplink's query after "&", so cutting at the first
        // "&" leaves the deeplink.
        assertEquals("https://app.pwa-host.example/cars?id=3", url.toString().substringBefore("&"))
        val parameters = listOf("app_referrer", "google_adid", "ad_tt", "ad_tn", "ad_net", "ad_cam", "ad_adgrp", "ad_crt")
        // Campaign "" and adgroup null both give no parameter, so ad_cam and ad_adgrp read null.
        assertEquals(listOf("twa", "gaid-1", "tt", "tn", "net", null, null, "crt"), parameters.map { url.getQueryParameter(it) })
    }

    @Test
    fun analyticsAndAdTraceEventsCarryTheirValues() {
        AnalyticsService.logEvent("open_app", "home")
        assertTrue(ShadowLog.getLogsForTag("FA").any { it.msg.contains("name=open_app") && it.msg.contains("value=home") })
        val event = AdTraceEventBuilder("ev1").addEventParameter("car", "206").addEventParameter("city", "Tehran").build()
        assertEquals("ev1", event.eventToken)
        assertEquals(mapOf("car" to "206", "city" to "Tehran"), event.eventParameters)
    }
}
