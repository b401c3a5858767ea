/*
 * Builds Retrofit clients that parse JSON with Gson and return RxJava2 types, one for each backend
 * base URL, and creates a fresh client on every access.
 */
package com.mellatro.API

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    // Settings: the push backend and the version backend
    var booghBaseUrl = "https://boogh.pwa-host.example/"
    var switchBaseUrl = "https://switch.pwa-host.example/"

    /**
     * This is a getter, not a stored value, so each read builds a new Retrofit from whatever
     * booghBaseUrl holds at that moment.
     */
    val booghRetrofit: Retrofit
        get() = createRetrofit(booghBaseUrl)

    fun getSwitchRetrofit(): Retrofit = createRetrofit(switchBaseUrl)

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash, so both URL vars must keep
     * theirs.
     */
    private fun createRetrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
