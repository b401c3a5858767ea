// Stand-in for the Firebase Cloud Messaging client (not served here): hands out a push token made once.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forResult(deviceToken)

    companion object {
        private val deviceToken = "fcm-" + UUID.randomUUID()

        @JvmStatic
        fun getInstance() = FirebaseMessaging()
    }
}
