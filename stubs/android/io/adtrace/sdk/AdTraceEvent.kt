// Stand-in for the AdTrace SDK's event (not served here).
package io.adtrace.sdk

class AdTraceEvent(val eventToken: String?) {
    val eventParameters = mutableMapOf<String?, String?>()

    fun addEventParameter(key: String?, value: String?) {
        eventParameters[key] = value
    }
}
