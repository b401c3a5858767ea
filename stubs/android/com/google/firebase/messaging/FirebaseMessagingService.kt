// Stand-in for Firebase's messaging service (not served here): the host hands each push to onMessageReceived.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    abstract fun onMessageReceived(message: RemoteMessage)

    override fun onBind(intent: Intent?): IBinder? = null
}
