// Stand-in for the AdTrace SDK's callbacks (not served here).
package io.adtrace.sdk

import android.net.Uri

fun interface OnDeeplinkResponseListener {
    // true lets the SDK open the deeplink itself
    fun launchReceivedDeeplink(deeplink: Uri?): Boolean
}

fun interface OnDeviceIdsRead {
    fun onGoogleAdIdRead(googleAdId: String?)
}
