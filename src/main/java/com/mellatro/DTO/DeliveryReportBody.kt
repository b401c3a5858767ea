/*
 * Request body whose private, constructor-set fields are written under snake_case JSON keys by
 * Gson.
 */
package com.mellatro.DTO

import com.google.gson.annotations.SerializedName

class DeliveryReportBody(
    @field:SerializedName("message_id") private val messageId: String,
    @field:SerializedName("device_id") private val deviceId: String,
    @field:SerializedName("app_id") private val appId: String,
)
