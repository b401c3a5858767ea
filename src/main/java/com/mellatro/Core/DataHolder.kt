/*
 * Exposes stored settings as properties delegated to SharedPreferencesController through property
 * references, so every read and write goes straight to that controller. It also keeps the
 * in-memory objects the notification code shares: the notification and vibration controllers and
 * the MediaPlayer that is currently ringing.
 */
package com.mellatro.Core

import android.content.Context
import android.media.MediaPlayer

import io.adtrace.sdk.AdTraceAttribution

import java.util.UUID

class DataHolder(context: Context) {
    private val sharedPreferencesController = SharedPreferencesController(context)

    /**
     * Generated on first read when none is stored (null or empty) and saved at once, so later
     * reads return the same id.
     */
    val uuid: String
        get() {
            val uuid = sharedPreferencesController.uuid
            if (!uuid.isNullOrEmpty()) return uuid
            return UUID.randomUUID().toString().also { sharedPreferencesController.uuid = it }
        }
    var fcmToken by sharedPreferencesController::fcmToken
    var googleAdId by sharedPreferencesController::googleAdId
    /**
     * Read-only here; setAdTraceAttribution is the only writer in this class.
     */
    val adtraceTrackerToken by sharedPreferencesController::adtraceTrackerToken
    val adtraceTrackerName by sharedPreferencesController::adtraceTrackerName
    val adtraceTrackerNetwork by sharedPreferencesController::adtraceTrackerNetwork
    val adtraceTrackerCampaign by sharedPreferencesController::adtraceTrackerCampaign
    val adtraceTrackerAdgroup by sharedPreferencesController::adtraceTrackerAdgroup
    val adtraceTrackerCreative by sharedPreferencesController::adtraceTrackerCreative
    val notificationIds by sharedPreferencesController::notificationIds

    val notificationController = NotificationController(context)
    val vibrateController = VibrateController(context)
    /**
     * Held only in memory; NotificationController releases the previous player before storing a
     * new one here.
     */
    var ringingMediaPlayer: MediaPlayer? = null

    /**
     * Copies six of the attribution's fields; adid is not stored.
     */
    fun setAdTraceAttribution(attribution: AdTraceAttribution) {
        sharedPreferencesController.adtraceTrackerToken = attribution.trackerToken
        sharedPreferencesController.adtraceTrackerName = attribution.trackerName
        sharedPreferencesController.adtraceTrackerNetwork = attribution.network
        sharedPreferencesController.adtraceTrackerCampaign = attribution.campaign
        sharedPreferencesController.adtraceTrackerAdgroup = attribution.adgroup
        sharedPreferencesController.adtraceTrackerCreative = attribution.creative
    }

    fun addNotificationId(notificationId: Int) {
        sharedPreferencesController.addNotificationId(notificationId)
    }
}
