/*
 * Inflates the main activity layout and exposes its build type label, found once at construction.
 */
package com.mellatro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.mellatro.R

class MainActivityBinding private constructor(val root: View) {
    val buildType: TextView = root.requireViewById(R.id.buildType)

    companion object {
        // The private constructor makes inflate the only way to get a binding.
        fun inflate(inflater: LayoutInflater) = MainActivityBinding(inflater.inflate(R.layout.main_activity, null))
    }
}
