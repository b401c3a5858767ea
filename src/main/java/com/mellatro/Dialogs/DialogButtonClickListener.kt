package com.mellatro.Dialogs

interface DialogButtonClickListener {
    fun onButtonClicked()
}
