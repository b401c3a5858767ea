/*
 * Callback with one method, meant to be called once an internet connection is reported.
 */
package com.mellatro.Dialogs

interface InternetDialogInterface {
    fun connectedToInternet()
}
