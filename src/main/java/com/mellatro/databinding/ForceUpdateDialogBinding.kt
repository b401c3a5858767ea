/*
 * Inflates the force update dialog layout and looks up its description text and two buttons once,
 * so callers reach them as fields.
 */
package com.mellatro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.mellatro.R

class ForceUpdateDialogBinding private constructor(val root: View) {
    /**
     * requireViewById throws if the id is missing from the layout, so a mismatch fails at inflate
     * time.
     */
    val updateDesc: TextView = root.requireViewById(R.id.updateDesc)
    val openUrl: Button = root.requireViewById(R.id.openUrl)
    val dismiss: Button = root.requireViewById(R.id.dismiss)

    companion object {
        // With no parent, the root's layout params are ignored until it is attached.
        fun inflate(inflater: LayoutInflater) = ForceUpdateDialogBinding(inflater.inflate(R.layout.force_update_dialog, null))
    }
}
