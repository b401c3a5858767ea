/*
 * Keeps one Firebase Analytics instance; init must run before logEvent, which sends the event name
 * with its value under the bundle key "value".
 */
package com.mellatro.Services

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsService {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    @JvmStatic
    fun init(context: Context?) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
    }

    @JvmStatic
    fun logEvent(logKey: String?, logValue: String?) {
        val bundle = Bundle()
        bundle.putString("value", logValue)
        mFirebaseAnalytics!!.logEvent(logKey!!, bundle)
    }
}
