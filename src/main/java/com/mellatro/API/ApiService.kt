/*
 * Declares the Retrofit endpoints as RxJava Observables: a GET version check with the app version
 * in the path, and a POST delivery report sent as the request body.
 */
package com.mellatro.API

import com.google.gson.JsonObject
import com.mellatro.DTO.DeliveryReportBody
import com.mellatro.DTO.UpdateCheckResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiService {
    @GET("app/version/{version}")
    fun checkVersion(@Path("version") version: String): Observable<Response<UpdateCheckResponse>>

    @POST("notification/delivery-report")
    fun deliveryReport(@Body body: DeliveryReportBody): Observable<Response<JsonObject>>
}
