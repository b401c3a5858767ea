/*
 * Handles the ringing notification's buttons: accept opens RingingScreenActivity in a new task
 * with the payload text, and reject cancels the notification and stops the ringing.
 */
package com.mellatro.Services

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.mellatro.Core.Core
import com.mellatro.RingingScreenActivity

class NotificationClickBR : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "provider.notification.ACCEPT" -> {
                val ringingIntent = Intent(context, RingingScreenActivity::class.java)
                ringingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val payload = intent.extras?.getString("PAYLOAD")
                payload?.let { ringingIntent.putExtra("PAYLOAD", it) }
                context.applicationContext.startActivity(ringingIntent)
            }

            "provider.notification.REJECT" -> {
                // Reject sends the id as a String extra; if the extra is missing, the cancel is
                // skipped but stopRinging still runs.
                val notificationId = intent.getStringExtra("NOTIFICATION_ID")
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationId?.let { notificationManager.cancel(it.toInt()) }
                Core.instance!!.dataHolder.notificationController.stopRinging()
            }
        }
    }
}
