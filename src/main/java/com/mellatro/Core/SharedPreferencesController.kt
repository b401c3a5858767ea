/*
 * Stores string values and a list of notification ids in the app's private SharedPreferences file,
 * which is named after the package. Each string property reads its key with an empty-string
 * default and writes through apply(), which updates the in-memory values at once and saves to disk
 * in the background. Notification ids are kept as one comma-separated string. notificationIds
 * parses that string into a new list on every read, so changes must go through addNotificationId
 * or updateNotificationIdList to be saved.
 */
package com.mellatro.Core

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

class SharedPreferencesController(
    context: Context,
) {
    var prefs: SharedPreferences = context.getSharedPreferences(
        context.packageName, Context.MODE_PRIVATE
    )

    /**
     * An unset key reads as "" rather than null. Each setter in this class commits a single key on
     * its own editor.
     */
    var uuid: String?
        get() = prefs.getString("UUID", "")
        set(value) {
            prefs.edit().putString("UUID", value).apply()
        }

    var fcmToken: String?
        get() = prefs.getString("FCM_TOKEN", "")
        set(value) {
            prefs.edit().putString("FCM_TOKEN", value).apply()
        }

    var googleAdId: String?
        get() = prefs.getString("GOOGLE_AD_ID", "")
        set(value) {
            prefs.edit().putString("GOOGLE_AD_ID", value).apply()
        }

    var adtraceTrackerToken: String?
        get() = prefs.getString("ADTRACE_TRACKER_TOKEN", "")
        set(value) {
            prefs.edit().putString("ADTRACE_TRACKER_TOKEN", value).apply()
        }

    var adtraceTrackerName: String?
        get() = prefs.getString("ADTRACE_TRACKER_NAME", "")
        set(value) {
            prefs.edit().putString("ADTRACE_TRACKER_NAME", value).apply()
        }

    var adtraceTrackerNetwork: String?
        get() = prefs.getString("ADTRACE_TRACKER_NETWORK", "")
        set(value) {
            prefs.edit().putString("ADTRACE_TRACKER_NETWORK", value).apply()
        }

    var adtraceTrackerCampaign: String?
        get() = prefs.getString("ADTRACE_TRACKER_CAMPAIGN", "")
        set(value) {
            prefs.edit().putString("ADTRACE_TRACKER_CAMPAIGN", value).apply()
        }

    var adtraceTrackerAdgroup: String?
        get() = prefs.getString("ADTRACE_TRACKER_ADGROUP", "")
        set(value) {
            prefs.edit().putString("ADTRACE_TRACKER_ADGROUP", value).apply()
        }

    var adtraceTrackerCreative: String?
        get() = prefs.getString("ADTRACE_TRACKER_CREATIVE", "")
        set(value) {
            prefs.edit().putString("ADTRACE_TRACKER_CREATIVE", value).apply()
        }

    /**
     * Changing the returned list does not change what is stored. For example, the stored text "3,
     * 7" splits into "3" and " 7", which trim to 3 and 7.
     */
    val notificationIds: ArrayList<Int>
        get() {
            val notificationIds: ArrayList<Int> = arrayListOf()
            val notifs = prefs.getString("NOTIFICATION_IDS_LIST", "")!!
            Log.d("Messages ID", notifs)
            // No stored ids gives an empty list before any parsing is done.
            if (notifs.isEmpty()) {
                return notificationIds
            }
            // dropLastWhile discards empty trailing pieces, such as those left by a trailing
            // comma. A piece that is not a number makes toInt throw NumberFormatException.
            for (id in notifs.split(",").dropLastWhile { it.isEmpty() }) {
                notificationIds.add(id.trim { it <= ' ' }.toInt())
            }
            return notificationIds
        }

    /**
     * Reads the stored list, appends the id and rewrites the whole string, so duplicate ids are
     * kept. The log line reads the list again and sees the new id, because apply() has already
     * updated memory.
     */
    fun addNotificationId(notificationId: Int) {
        val ids = notificationIds
        ids.add(notificationId)
        prefs.edit().putString("NOTIFICATION_IDS_LIST", stringifyArray(ids))
            .apply()
        Log.d("NOTIF ID LIST", "LIST:" + notificationIds)
    }

    /**
     * Replaces the stored list entirely, for example after ids have been removed from a copy read
     * through notificationIds.
     */
    fun updateNotificationIdList(list: ArrayList<Int>) {
        prefs.edit().putString("NOTIFICATION_IDS_LIST", stringifyArray(list))
            .apply()

    }

    /**
     * The ", " separator works with the parser, which trims each piece: [3, 7] becomes "3, 7" and
     * reads back as [3, 7].
     */
    fun stringifyArray(array: ArrayList<Int>): String {
        return array.joinToString(", ")
    }


}
