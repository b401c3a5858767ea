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
        Core.getInstance()!!.dataHolder.getRingingMediaPlayer()!!.stop()
        Core.getInstance()!!.dataHolder.getVibrateController()!!.stopVibration()
        if(intentExtras != null && intentExtras.getInt("notificationID") != 0){
            Core.getInstance()!!.dataHolder.getNotificationManagerService().removeNotification(intentExtras.getInt("notificationId"))
        }
        launchTwa()
    }

    override fun shouldLaunchImmediately(): Boolean {
        return false
    }

    override fun getLaunchingUrl(): Uri {
        val launchingURL = super.getLaunchingUrl()

        val urlBuilder = launchingURL.buildUpon()
            .appendQueryParameter("fcmToken", Core.getInstance()!!.dataHolder.getFcmToken())
            .appendQueryParameter("deviceId", Core.getInstance()!!.dataHolder.getUUID())
            .appendQueryParameter("app_version", "1.0.8")

        if(launchingURL.scheme.equals("mycar", false)){
            // Replace the custom deeplink scheme with https
            urlBuilder.scheme("https")
        }

        val appReferrerQueryparam = launchingURL.getQueryParameter("app_referrer")
        if (appReferrerQueryparam == null || appReferrerQueryparam.isEmpty()) {
            urlBuilder.appendQueryParameter("app_referrer", "twa")
        }

        appendNonEmptyQueryParameter(urlBuilder, "google_adid", Core.getInstance()!!.dataHolder.getGoogleAdId())
        appendNonEmptyQueryParameter(urlBuilder, "ad_tt", Core.getInstance()!!.dataHolder.getAdtraceTrackerToken())
        appendNonEmptyQueryParameter(urlBuilder, "ad_tn", Core.getInstance()!!.dataHolder.getAdtraceTrackerName())
        appendNonEmptyQueryParameter(urlBuilder, "ad_net", Core.getInstance()!!.dataHolder.getAdtraceTrackerNetwork())
        appendNonEmptyQueryParameter(urlBuilder, "ad_cam", Core.getInstance()!!.dataHolder.getAdtraceTrackerCampaign())
        appendNonEmptyQueryParameter(urlBuilder, "ad_adgrp", Core.getInstance()!!.dataHolder.getAdtraceTrackerAdgroup())
        appendNonEmptyQueryParameter(urlBuilder, "ad_crt", Core.getInstance()!!.dataHolder.getAdtraceTrackerCreative())

        val finalURL = urlBuilder.build()

        Log.d("TWA URL", finalURL.toString())

        return finalURL
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }
}
