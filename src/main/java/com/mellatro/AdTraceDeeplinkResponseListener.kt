package com.mellatro

import android.net.Uri

fun interface AdTraceDeeplinkResponseListener {
    fun onAdTraceDeeplinkResponseListener(uri: Uri?): Boolean
}
