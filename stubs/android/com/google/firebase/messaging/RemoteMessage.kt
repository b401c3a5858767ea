// Stand-in for Firebase's push message (not served here): the FCM data map the host delivers.
package com.google.firebase.messaging

/**
 * This stub carries only the data map; Firebase's message also has a sender, an id and a
 * notification.
 */
class RemoteMessage(val data: Map<String, String>)
