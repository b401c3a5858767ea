/*
 * Carries a push notification's fields, each nullable and settable, and turns itself into JSON
 * with Gson through toString.
 */
package com.mellatro.DTO

import com.google.gson.Gson

class NotificationPayload {
    var id: String? = null
    var title: String? = null
    var subtitle: String? = null
    var content: String? = null
    var url: String? = null
    var dismissible: Boolean? = null
    var behavior: NotificationBehavior? = null

    // The JSON form, which RingingScreenActivity reads back
    override fun toString(): String = Gson().toJson(this)
}
