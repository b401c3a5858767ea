/*
 * Enumerates four notification behaviors as plain constants, with no logic attached.
 */
package com.mellatro.DTO

enum class NotificationBehavior {
    RINGING, SIMPLE, COMMUNICATION, DISMISS
}
