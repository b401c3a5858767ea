// Stand-in for the app's backend (can't be had here), for the tests and the start only: answers
// ApiService's version check and delivery report on 127.0.0.1 and a free port.
package com.mellatro.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class Backend(
    private val latestVersion: String,
    private val minimumVersion: String,
    private val appPwaUrl: String = "https://app.pwa-host.example/home?app_referrer=twa",
) {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/"
    val deliveryReports = CopyOnWriteArrayList<JsonObject>()

    init {
        server.createContext("/app/version/") { exchange ->
            val asked = exchange.requestURI.path.substringAfterLast('/')
            val answer = JsonObject()
            answer.addProperty("latestVersionUrl", "https://downloads.pwa-host.example/mellatro-$latestVersion.apk")
            answer.addProperty("hasUpdate", compareVersions(asked, latestVersion) < 0)
            answer.addProperty("isVersionSupported", compareVersions(asked, minimumVersion) >= 0)
            answer.addProperty("updateMessage", "Version $latestVersion is available")
            answer.addProperty("forceUpdateMessage", "Version $asked is no longer supported; please install $latestVersion")
            answer.addProperty("version", latestVersion)
            answer.addProperty("app_pwa_url", appPwaUrl)
            respond(exchange, 200, answer)
        }
        server.createContext("/notification/delivery-report") { exchange ->
            val report = gson.fromJson(exchange.requestBody.reader(), JsonObject::class.java)
            val fields = listOf("message_id", "device_id", "app_id")
            if (exchange.requestMethod != "POST" || report == null || fields.any { report.get(it)?.asString.isNullOrEmpty() }) {
                respond(exchange, 400, JsonObject().apply { addProperty("error", "message_id, device_id and app_id are required") })
            } else {
                deliveryReports.add(report)
                respond(exchange, 200, JsonObject().apply { addProperty("status", "recorded") })
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun respond(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        // "v1.0.8" against "1.0.10": numbers compared part by part
        fun compareVersions(first: String, second: String): Int {
            val a = first.removePrefix("v").split('.').map { it.toInt() }
            val b = second.removePrefix("v").split('.').map { it.toInt() }
            for (i in 0 until maxOf(a.size, b.size)) {
                val difference = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
                if (difference != 0) return difference
            }
            return 0
        }
    }
}
