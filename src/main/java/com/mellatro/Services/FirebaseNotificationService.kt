/*
 * Receives Firebase data messages, reports each delivery to the backend, then shows or removes a
 * notification depending on the payload's behavior field. onMessageReceived turns the message map
 * into a NotificationPayload and sends the delivery report asynchronously. It stops early if the
 * controller says the id was dismissed. SIMPLE and RINGING payloads become custom RemoteViews
 * notifications that NotificationController posts under the numeric payload id, while DISMISS
 * removes that id. The ringing notification's accept and reject buttons broadcast to
 * NotificationClickBR, which depends on the action strings and extra key defined here.
 */
package com.mellatro.Services

import android.app.Notification
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mellatro.API.ApiClient
import com.mellatro.API.ApiService
import com.mellatro.Core.Core
import com.mellatro.Core.NotificationController
import com.mellatro.DTO.DeliveryReportBody
import com.mellatro.DTO.NotificationBehavior
import com.mellatro.DTO.NotificationPayload
import com.mellatro.LauncherActivity
import com.mellatro.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

class FirebaseNotificationService : FirebaseMessagingService() {
    /**
     * Read once when the service object is built, so Core.instance must already exist by then or
     * construction throws.
     */
    var notificationController: NotificationController =
        Core.instance!!.dataHolder.notificationController
    /**
     * Created in onCreate; onMessageReceived dereferences it with !!, relying on the service
     * lifecycle to call onCreate first.
     */
    private var compositeDisposable: CompositeDisposable? = null
    private val gson = Gson()
    override fun onCreate() {
        super.onCreate()
        compositeDisposable = CompositeDisposable()
    }

    /**
     * Builds a call-style notification with accept and reject buttons in its expanded view, and
     * posts it only when the payload id parses to an Int.
     */
    private fun showRingingNotification(payload: NotificationPayload) {
        var notificationId: Int? = null

        // The id arrives as text, so " 17 " becomes 17, while non-numeric text throws
        // NumberFormatException.
        payload.id?.let { notificationId = it.trim().toInt() }

        // Activity opened when the notification is clicked
        val resultIntent = Intent(this, LauncherActivity::class.java)
        val url = "https://app.vendor.example?app_referrer=twa"
        resultIntent.data = Uri.parse(url)
        resultIntent.putExtra("notificationId", notificationId)
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        // The notification id doubles as the request code, so each ringing notification gets its
        // own PendingIntent; FLAG_UPDATE_CURRENT updates it in place when the same id repeats.
        val resultPendingIntent =
            stackBuilder.getPendingIntent(notificationId ?: 0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        //Intents for accept/reject actions
        val acceptIntent = Intent(this, NotificationClickBR::class.java)
        acceptIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        acceptIntent.action = ACCEPT_ACTION
        acceptIntent.putExtra(NOTIFICATION_ID_KEY, notificationId)
        // The payload travels as its toString text, which NotificationClickBR passes unchanged to
        // RingingScreenActivity.
        acceptIntent.putExtra("PAYLOAD", payload.toString())
        val rejectIntent = Intent(this, NotificationClickBR::class.java)
        rejectIntent.action = REJECT_ACTION
        // The reject side stores the id as a String, matching getStringExtra in
        // NotificationClickBR, while the accept side stores an Int.
        rejectIntent.putExtra(NOTIFICATION_ID_KEY, notificationId.toString())

        val contentViewExpanded =
            RemoteViews(packageName, R.layout.ring_notification_layout_expanded)
        contentViewExpanded.setTextViewText(R.id.ring_notification_title, payload.title)
        contentViewExpanded.setTextViewText(R.id.ring_notification_content, payload.content)
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Accept and reject share the request code but carry different actions, so they resolve to
        // two separate broadcasts instead of one overwriting the other.
        contentViewExpanded.setOnClickPendingIntent(R.id.accept, PendingIntent.getBroadcast(this, notificationId ?: 0, acceptIntent, flags))
        contentViewExpanded.setOnClickPendingIntent(R.id.reject, PendingIntent.getBroadcast(this, notificationId ?: 0, rejectIntent, flags))
        if (payload.subtitle != null) {
            contentViewExpanded.setViewVisibility(R.id.ring_notification_subtitle, View.VISIBLE)
            contentViewExpanded.setTextViewText(R.id.ring_notification_subtitle, payload.subtitle)
        }
        // Ongoing with auto-cancel off, so swiping or tapping does not clear it; it stays until
        // reject cancels it or the DISMISS path removes it.
        val notificationBuilder = NotificationCompat.Builder(this, "FIREBASE_CHANNEL")
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setCustomBigContentView(contentViewExpanded)
            .setCustomContentView(contentViewExpanded)
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(resultPendingIntent)
            .setCustomHeadsUpContentView(contentViewExpanded)


            .setPriority(Notification.PRIORITY_MAX)
            .setCategory(Notification.CATEGORY_CALL)
        val incomingCallNotification = notificationBuilder.build()

        // Nothing is posted without an id, because the controller is given the id to post under.
        notificationId?.let {
            notificationController.showNotification(
                it,
                incomingCallNotification,
                true
            )
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Messages without a data map are ignored entirely, and no delivery report is sent for
        // them.
        if (message.data.isEmpty()) return
        // Round-trips the String map through JSON so Gson can fill the NotificationPayload fields
        // whose names match the data keys.
        val json = gson.toJson(message.data)
        val notification = gson.fromJson(json, NotificationPayload::class.java)
        val deviceId = Core.instance!!.dataHolder.uuid
        // A missing id fails the !! and a non-numeric one fails toInt, both before any report is
        // sent; the trim drops spaces and control characters, so " 42" followed by a newline gives
        // 42.
        val id = notification.id!!.trim { it <= ' ' }.toInt()
        // The report is built from the parsed id and the stored device uuid. It is sent on a new
        // thread, and its results are observed on the main thread.
        val service = ApiClient.booghRetrofit.create(ApiService::class.java)
        val deliveryReportBody = DeliveryReportBody(id.toString(), deviceId, "M")
        Log.d("body", "id:$id, deviceId:$deviceId")
        // Report the delivery of this message to the backend
        compositeDisposable!!.add(
            service.deliveryReport(deliveryReportBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Response<JsonObject>>() {
                    // The response is only logged, and errors are swallowed, so a failed report
                    // never stops the notification from showing.
                    override fun onNext(jsonObjectResponse: Response<JsonObject>) {
                        Log.d("delivery report log", jsonObjectResponse.toString())
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
        )
        // Checked after the report is queued, so a message for an already dismissed id is still
        // reported but not shown.
        if (notificationController.notificationIsDismissed(id)) return
        // A null behavior, or any value other than the three handled, leaves the notifications
        // untouched.
        if (notification.behavior!= null) {
            when (notification.behavior) {
                NotificationBehavior.SIMPLE -> showSimpleNotification(notification)
                NotificationBehavior.DISMISS-> {
                    val notificationId = notification.id
                    // Reuses the payload id, which already parsed as an Int above, to take down
                    // the matching notification.
                    removeNotification(notificationId!!.trim().toInt())
                }
                NotificationBehavior.RINGING-> showRingingNotification(notification)
                else -> {}
            }
        }
    }

    /**
     * Records the id in the data holder, then asks the controller to remove the notification and
     * close the activity named by the string.
     */
    private fun removeNotification(messageId: Int) {
        Core.instance!!.dataHolder.addNotificationId(messageId)
        notificationController.removeNotificationAndCloseActivity(
            messageId,
            "com.mellatro.RingingScreenActivity"
        )
    }

    /**
     * Builds a notification that opens the payload url, if there is one, through LauncherActivity,
     * and shows the content and subtitle rows only when they are non-empty.
     */
    private fun showSimpleNotification(notification: NotificationPayload) {
        var isDismissible = false

        // Only an explicit true makes it dismissible; null or false keeps it ongoing, so it cannot
        // be swiped away.
        if (notification.dismissible != null && notification.dismissible!!) {
            isDismissible = true
        }
        var notificationId: Int? = null
        notification.id?.let {
            notificationId = it.trim().toInt()
        }
        // Activity opened when the notification is clicked
        val resultIntent = Intent(this, LauncherActivity::class.java)
        // A null or blank url leaves the intent without data, so a tap just launches
        // LauncherActivity.
        if (notification.url != null && !notification.url!!.isBlank()) {
            resultIntent.data = Uri.parse(notification.url)
        }
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(resultIntent)
        // Unlike the ringing path, the request code is always 0, so simple notifications with
        // equal intents share one PendingIntent that FLAG_UPDATE_CURRENT updates.
        val resultPendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val contentViewExpanded =
            RemoteViews(packageName, R.layout.simple_notification_layout)
        contentViewExpanded.setTextViewText(R.id.simple_notification_title, notification.title)
        if (notification.content != null && notification.content!!.isNotEmpty()) {
            contentViewExpanded.setTextViewText(
                R.id.simple_notification_content,
                notification.content
            )
            contentViewExpanded.setViewVisibility(R.id.simple_notification_content, View.VISIBLE)
        }
        if (notification.subtitle != null && notification.subtitle!!.isNotEmpty()) {
            contentViewExpanded.setTextViewText(
                R.id.simple_notification_subtitle,
                notification.subtitle
            )
            contentViewExpanded.setViewVisibility(R.id.simple_notification_subtitle, View.VISIBLE)
        }
        // Auto-cancel removes it when tapped, ongoing or not, and public visibility lets its
        // content show on the lock screen.
        val notificationBuilder = NotificationCompat.Builder(this, "FIREBASE_CHANNEL")
            .setSmallIcon(R.drawable.ic_notification_icon)
            .setCustomBigContentView(contentViewExpanded)
            .setCustomContentView(contentViewExpanded)
            .setCustomHeadsUpContentView(contentViewExpanded)
            .setOngoing(!isDismissible)
            .setAutoCancel(true)
            .setContentIntent(resultPendingIntent)

            .setVisibility(Notification.VISIBILITY_PUBLIC)
            .setPriority(Notification.PRIORITY_DEFAULT)
        val simpleNotification = notificationBuilder.build()
        notificationId?.let {
            notificationController.showNotification(
                it,
                simpleNotification,
                false
            )
        }
    }

    /**
     * These action strings and the extra key must stay equal to the literals that
     * NotificationClickBR matches on.
     */
    companion object {
        private const val ACCEPT_ACTION = "provider.notification.ACCEPT"
        private const val REJECT_ACTION = "provider.notification.REJECT"
        private const val NOTIFICATION_ID_KEY = "NOTIFICATION_ID"
    }
}
