/*
 * Result of an update check. The setters are private and nothing in this class assigns the fields,
 * so they keep their null or false defaults unless filled from outside. appPWAUrl returns a fixed
 * fallback URL whenever app_pwa_url is null.
 */
package com.mellatro.DTO

class UpdateCheckResponse {
    var latestVersionUrl: String? = null
        private set
    var hasUpdate = false
        private set
    var isVersionSupported = false
        private set
    var updateMessage: String? = null
        private set
    var forceUpdateMessage: String? = null
        private set
    var version: String? = null
        private set
    private var app_pwa_url: String? = null

    val appPWAUrl: String
        get() = app_pwa_url ?: "https://app.pwa-host.example?app_referrer=twa"
}
