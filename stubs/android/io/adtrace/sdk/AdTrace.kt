// Stand-in for the AdTrace SDK (an ad attribution service, not served here). It answers only what the
// host (the start, a test) delivers, as the service would: an attribution, an advertising id, a deferred deeplink.
package io.adtrace.sdk

import android.content.Context
import android.net.Uri

object AdTrace {
    private var config: AdTraceConfig? = null
    private var attribution: AdTraceAttribution? = null
    private var googleAdId: String? = null

    // A new app process starts with nothing delivered
    fun onCreate(config: AdTraceConfig) {
        this.config = config
        attribution = null
        googleAdId = null
    }

    fun getAttribution() = attribution

    fun getGoogleAdId(context: Context, onDeviceIdsRead: OnDeviceIdsRead) {
        googleAdId?.let { onDeviceIdsRead.onGoogleAdIdRead(it) }
    }

    fun deliverAttribution(attribution: AdTraceAttribution) {
        this.attribution = attribution
    }

    fun deliverGoogleAdId(googleAdId: String) {
        this.googleAdId = googleAdId
    }

    fun deliverDeeplink(deeplink: Uri) {
        config?.onDeeplinkResponseListener?.launchReceivedDeeplink(deeplink)
    }
}
