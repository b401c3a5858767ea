/*
 * Trusted Web Activity launcher that stops any ringing notification, removes the notification
 * whose id came in the extras, and only then launches the web app itself. The URL it opens is the
 * base launching URL plus the FCM token, device id, app version, a default app_referrer and any
 * non-empty Google ad id or AdTrace attribution values from Core's shared dataHolder. The custom
 * mycar scheme is rewritten to https. Core.instance must exist before onCreate, because every
 * access uses !!.
 */
package com.mellatro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import com.mellatro.Core.Core

class LauncherActivity : com.google.androidbrowserhelper.trusted.LauncherActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentExtras = intent.extras
        Core.instance!!.dataHolder.notificationController.stopRinging()
        // A missing key makes getInt return 0, so 0 means there is no notification to remove.
        if(intentExtras != null && intentExtras.getInt("notificationId") != 0){
            Core.instance!!.dataHolder.notificationController.removeNotification(intentExtras.getInt("notificationId"))
        }
        launchTwa()
    }

    /**
     * Returning false keeps the base class from launching during its own onCreate, so the explicit
     * launchTwa call runs after the notification cleanup.
     */
    override fun shouldLaunchImmediately(): Boolean {
        return false
    }

    override fun getLaunchingUrl(): Uri {
        val launchingURL = super.getLaunchingUrl()

        val urlBuilder = launchingURL.buildUpon()
            .appendQueryParameter("fcmToken", Core.instance!!.dataHolder.fcmToken)
            .appendQueryParameter("deviceId", Core.instance!!.dataHolder.uuid)
            .appendQueryParameter("app_version", "1.0.8")

        // Only the scheme changes here; the host, path and existing query stay the same.
        if(launchingURL.scheme.equals("mycar", false)){
            // Replace the custom deeplink scheme with https
            urlBuilder.scheme("https")
        }

        val appReferrerQueryparam = launchingURL.getQueryParameter("app_referrer")
        if (appReferrerQueryparam == null || appReferrerQueryparam.isEmpty()) {
            urlBuilder.appendQueryParameter("app_referrer", "twa")
        }

        appendNonEmptyQueryParameter(urlBuilder, "google_adid", Core.instance!!.dataHolder.googleAdId)
        appendNonEmptyQueryParameter(urlBuilder, "ad_tt", Core.instance!!.dataHolder.adtraceTrackerToken)
        appendNonEmptyQueryParameter(urlBuilder, "ad_tn", Core.instance!!.dataHolder.adtraceTrackerName)
        appendNonEmptyQueryParameter(urlBuilder, "ad_net", Core.instance!!.dataHolder.adtraceTrackerNetwork)
        appendNonEmptyQueryParameter(urlBuilder, "ad_cam", Core.instance!!.dataHolder.adtraceTrackerCampaign)
        appendNonEmptyQueryParameter(urlBuilder, "ad_adgrp", Core.instance!!.dataHolder.adtraceTrackerAdgroup)
        appendNonEmptyQueryParameter(urlBuilder, "ad_crt", Core.instance!!.dataHolder.adtraceTrackerCreative)

        val finalURL = urlBuilder.build()

        Log.d("TWA URL", finalURL.toString())

        return finalURL
    }

    private fun appendNonEmptyQueryParameter(urlBuilder: Uri.Builder, key: String, value: String?) {
        if (!value.isNullOrEmpty()) {
            urlBuilder.appendQueryParameter(key, value)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }
}
