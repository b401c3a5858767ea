// Stand-in for Firebase Analytics (not served here): writes each event to the log under the tag FA.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    fun logEvent(name: String, params: Bundle?) {
        // This stub only logs each event, unlike Firebase, which sends it.
        Log.i("FA", "Logging event: name=$name, params=$params")
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = FirebaseAnalytics()
    }
}
