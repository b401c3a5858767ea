/*
 * Callback that receives a possibly null deeplink Uri and returns a Boolean; MainActivity's
 * implementation stores the link and returns false.
 */
package com.mellatro

import android.net.Uri

fun interface AdTraceDeeplinkResponseListener {
    fun launchReceivedDeeplink(uri: Uri?): Boolean
}
