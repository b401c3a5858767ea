/*
 * Wraps one AdTraceEvent made from the key; each addEventParameter call adds to it and returns the
 * builder, so calls chain.
 */
package com.mellatro.Services

import io.adtrace.sdk.AdTraceEvent

class AdTraceEventBuilder(eventKey: String?) {
    private val event = AdTraceEvent(eventKey)

    fun addEventParameter(key: String?, value: String?): AdTraceEventBuilder {
        event.addEventParameter(key, value)
        return this
    }

    fun build(): AdTraceEvent {
        return event
    }
}
