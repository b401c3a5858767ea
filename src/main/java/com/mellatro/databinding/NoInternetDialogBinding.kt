/*
 * Inflates the no internet dialog layout and exposes its retry button, looked up once when the
 * binding is built.
 */
package com.mellatro.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import com.mellatro.R

class NoInternetDialogBinding private constructor(val root: View) {
    /**
     * Throws at construction if the layout has no view with this id.
     */
    val retry: Button = root.requireViewById(R.id.retry)

    companion object {
        fun inflate(inflater: LayoutInflater) = NoInternetDialogBinding(inflater.inflate(R.layout.no_internet_dialog, null))
    }
}
