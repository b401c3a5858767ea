// Stand-in for the AdTrace SDK's attribution (not served here).
package io.adtrace.sdk

data class AdTraceAttribution(
    var adid: String? = null,
    var trackerToken: String? = null,
    var trackerName: String? = null,
    var network: String? = null,
    var campaign: String? = null,
    var adgroup: String? = null,
    var creative: String? = null,
)
