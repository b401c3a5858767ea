/*
 * Full-width dialog with no title and a retry button. Pressing retry calls retryCallBack. onClick
 * never closes the dialog, so closing it is left to the caller.
 */
package com.mellatro.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.mellatro.R
import com.mellatro.databinding.NoInternetDialogBinding

class NoInternetDialog(context: Context,val retryCallBack:DialogButtonClickListener) :
    Dialog(context), View.OnClickListener {

   /**
    * Assigned in onCreate, so reading it before the dialog is first created throws
    * UninitializedPropertyAccessException.
    */
   lateinit var noInternetDialogBinding: NoInternetDialogBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        noInternetDialogBinding = NoInternetDialogBinding.inflate(layoutInflater)
        val view = noInternetDialogBinding.root
        view.setPadding(0, 0, 0, 0)
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.setMargins(0, 0, 0, 0)
            view.layoutParams = layoutParams
        }
        setContentView(view)
        // Runs after setContentView so the window spans the screen width and is only as tall as
        // its content.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        noInternetDialogBinding.retry.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.retry) {
            retryCallBack.onButtonClicked()
        }
    }
}
