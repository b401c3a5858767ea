/*
 * On process start it initializes Core and AnalyticsService, starts AdTrace in production mode,
 * and creates the high-importance FIREBASE_CHANNEL notification channel, the channel the push
 * tests find on posted notifications.
 */
package com.mellatro

import android.app.NotificationChannel
import android.app.NotificationManager

import com.mellatro.Core.Core
import com.mellatro.Services.AnalyticsService

import io.adtrace.sdk.AdTrace
import io.adtrace.sdk.AdTraceConfig

class Application : android.app.Application() {
    /**
     * Null until assigned from outside this class; while it is null, every deferred deeplink
     * answers false.
     */
    var adtraceDeeplinkResponseListener: AdTraceDeeplinkResponseListener? = null

    override fun onCreate() {
        super.onCreate()
        Core.init(this)
        AnalyticsService.init(this)

        val adTraceConfig = AdTraceConfig(this, getString(R.string.adtrace_app_token), AdTraceConfig.ENVIRONMENT_PRODUCTION)
        // Deferred deeplinks go to the listener MainActivity sets; its answer tells AdTrace whether to open them itself
        adTraceConfig.setOnDeeplinkResponseListener { deeplink ->
            adtraceDeeplinkResponseListener?.launchReceivedDeeplink(deeplink) ?: false
        }
        AdTrace.onCreate(adTraceConfig)

        // Creating a channel whose id already exists makes no second channel, so each process
        // start reuses the same one.
        val channel = NotificationChannel("FIREBASE_CHANNEL", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
