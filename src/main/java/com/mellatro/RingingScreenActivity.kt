/*
 * Shows the title, subtitle and content of a push payload that arrives as JSON in the PAYLOAD
 * extra. It stops the ringing as soon as it opens and finishes itself when a broadcast named after
 * its class carries its notification id.
 */
package com.mellatro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.mellatro.Core.Core
import com.mellatro.DTO.NotificationPayload

class RingingScreenActivity : AppCompatActivity() {
    private lateinit var payload: NotificationPayload

    // NotificationController broadcasts this class's name when a DISMISS push arrives
    private val dismissReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as 0; the payload id is trimmed, so a payload id " 10" matches
            // notificationId 10.
            if (intent.getIntExtra("notificationId", 0).toString() == payload.id?.trim()) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ringing_screen_activity)
        payload = Gson().fromJson(intent.getStringExtra("PAYLOAD"), NotificationPayload::class.java)
        requireViewById<TextView>(R.id.ringing_title).text = payload.title
        requireViewById<TextView>(R.id.ringing_subtitle).text = payload.subtitle
        requireViewById<TextView>(R.id.ringing_content).text = payload.content
        Core.instance!!.dataHolder.notificationController.stopRinging()
        // The filter action is this class's name, the action NotificationController sends with its
        // package set.
        registerReceiver(dismissReceiver, IntentFilter(javaClass.name), Context.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(dismissReceiver)
    }
}
