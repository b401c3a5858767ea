/*
 * Enumerates two kinds of notification action, with no logic attached.
 */
package com.mellatro.DTO

enum class NotificationActionType {
    INTERNAL, EXTERNAL
}
