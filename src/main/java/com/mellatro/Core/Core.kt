/*
 * Holds a single process-wide Core that owns the DataHolder, and instance stays null until init
 * runs.
 */
package com.mellatro.Core

import android.content.Context

class Core private constructor(context: Context) {
    val dataHolder = DataHolder(context)

    companion object {
        var instance: Core? = null
            private set

        fun init(context: Context) {
            // Passing the application context lets Core outlive any Activity given here, and a
            // second init replaces the instance.
            instance = Core(context.applicationContext)
        }
    }
}
