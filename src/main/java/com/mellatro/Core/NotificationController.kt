/*
 * Posts and cancels notifications through the system NotificationManager and, for ringing ones,
 * starts a looping default ringtone and vibration. The player lives in DataHolder so stopRinging,
 * called later from elsewhere, can reach it. Every ringing method reads Core.instance with !!, so
 * Core must be initialized first.
 */
package com.mellatro.Core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.RingtoneManager

class NotificationController(private val context: Context) {
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showNotification(id: Int, notification: Notification, isRinging: Boolean) {
        notificationManager.notify(id, notification)
        if (isRinging) {
            val dataHolder = Core.instance!!.dataHolder
            // Releasing the previous player first keeps one ringtone playing; a second ringing
            // push ends the first one.
            dataHolder.ringingMediaPlayer?.release()
            val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            // MediaPlayer.create returns null when the ringtone can't be prepared; then nothing
            // plays, but vibration still starts.
            dataHolder.ringingMediaPlayer = MediaPlayer.create(context, ringtone)?.apply {
                isLooping = true
                start()
            }
            dataHolder.vibrateController.vibrate()
        }
    }

    fun removeNotification(id: Int) {
        notificationManager.cancel(id)
    }

    fun notificationIsDismissed(id: Int): Boolean {
        return Core.instance!!.dataHolder.notificationIds.contains(id)
    }

    fun stopRinging() {
        Core.instance!!.dataHolder.ringingMediaPlayer?.release()
        Core.instance!!.dataHolder.vibrateController.stopVibration()
    }

    // The activity, if open, listens for its own class name and closes itself for this notification id
    fun removeNotificationAndCloseActivity(id: Int, className: String) {
        removeNotification(id)
        stopRinging()
        context.sendBroadcast(Intent(className).setPackage(context.packageName).putExtra("notificationId", id))
    }
}
