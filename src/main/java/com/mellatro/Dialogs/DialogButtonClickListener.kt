/*
 * Callback with one method for a dialog button press. Because it is a fun interface, it can be
 * passed as a lambda.
 */
package com.mellatro.Dialogs

fun interface DialogButtonClickListener {
    fun onButtonClicked()
}
