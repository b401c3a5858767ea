// Stand-in for the AdTrace SDK's configuration (not served here).
package io.adtrace.sdk

import android.content.Context

class AdTraceConfig(val context: Context, val appToken: String, val environment: String) {
    var onDeeplinkResponseListener: OnDeeplinkResponseListener? = null
        private set

    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener) {
        onDeeplinkResponseListener = listener
    }

    companion object {
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
