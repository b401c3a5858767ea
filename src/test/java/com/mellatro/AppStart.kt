/*
 * One Robolectric run that walks the app like its user: launch, allow notifications, handle any
 * update dialog, wait for the launch and, if the push property is set, deliver that push. It
 * prints each screen's visible text, and the backend's latest and minimum versions come from
 * system properties.
 */
package com.mellatro

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.google.gson.Gson
import com.mellatro.Device.app
import com.mellatro.backend.Backend

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The start: runs the app on a Robolectric device as its user would, against the backend stand-in.
// mvn -B -q test -Dtest=AppStart [-Dlatest=1.0.9] [-Dminimum=1.0.0] [-Dpush='{"id":"7","behavior":"SIMPLE","title":"Hi"}']
@RunWith(RobolectricTestRunner::class)
class AppStart {
    /**
     * Skips a view that is not VISIBLE together with its whole subtree; Buttons count as TextViews
     * here.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    @Test
    fun start() {
        val backend = Backend(System.getProperty("latest") ?: "1.0.8", System.getProperty("minimum") ?: "1.0.0")
        Device.setInternet(true)
        val activity = Device.launchMain(backend)
        println("screen: " + texts(activity.window.decorView).joinToString(" | "))
        Device.answerPermission(activity)
        println("user allowed notifications")
        val dialog = Device.awaitDialogOrLaunch(activity)
        if (dialog != null) {
            println("dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
            val dismiss = dialog.requireViewById<View>(R.id.dismiss)
            // A forced update hides Dismiss, so the dialog stays and no launch follows.
            if (dismiss.visibility == View.VISIBLE) {
                println("user taps Dismiss")
                dismiss.performClick()
                Device.awaitDialogOrLaunch(activity)
            }
        }
        val launch = Device.passLaunchWait(activity)
        // Null means nothing was started by 3.5 s after the start.
        if (launch == null) {
            println("no launch: the update is required")
        } else {
            println("activity started: ${launch.component!!.className} ${launch.dataString}")
            println("browser opened: " + Device.openInBrowser(launch))
        }

        System.getProperty("push")?.let { json ->
            @Suppress("UNCHECKED_CAST")
            val data = Gson().fromJson(json, Map::class.java) as Map<String, String>
            Device.push(data)
            // Trimmed as the app trims push ids; a non-numeric id throws here.
            val id = data.getValue("id").trim().toInt()
            val notification = Device.notificationManager.getNotification(id)
            println(if (notification == null) "no notification $id shown" else
                "notification $id (${notification.category ?: "simple"}): " + texts(notification.contentView.apply(app, FrameLayout(app))).joinToString(" | "))
            // Waits up to ten seconds for the report; single() then fails if more than one
            // arrived.
            Device.idleUntil { backend.deliveryReports.isNotEmpty() }
            println("backend received delivery report: " + backend.deliveryReports.single())
        }
        backend.stop()
    }
}
