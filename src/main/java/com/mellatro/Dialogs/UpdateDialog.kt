/*
 * Dialog that shows updateMessage with two buttons: one opens url in a browser and one dismisses.
 * When isForceUpdate is true, the dismiss button is hidden and disabled, and the open button never
 * closes the dialog. Dismissing closes the dialog first and then notifies
 * dialogButtonClickListener.
 */
package com.mellatro.Dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.mellatro.R
import com.mellatro.databinding.ForceUpdateDialogBinding

class UpdateDialog(private val context: Context, private val url: String, private val isForceUpdate: Boolean,
        private val updateMessage: String,private val dialogButtonClickListener: DialogButtonClickListener) :
    Dialog(context), View.OnClickListener {

    /**
     * Null until onCreate inflates it. The !! uses below depend on onCreate having run first.
     */
    var forceUpdateDialogBinding: ForceUpdateDialogBinding?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        forceUpdateDialogBinding = ForceUpdateDialogBinding.inflate(layoutInflater)
        val view = forceUpdateDialogBinding!!.root
        view.setPadding(0, 0, 0, 0)
        val layoutParams = view.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.setMargins(0, 0, 0, 0)
            view.layoutParams = layoutParams
        }
        setContentView(view)
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        forceUpdateDialogBinding!!.updateDesc.setText(updateMessage)
        forceUpdateDialogBinding!!.openUrl.setOnClickListener(this)
        if (isForceUpdate) {
            // INVISIBLE keeps the button's space in the layout, so the rest of the layout does not
            // shift. Disabling it as well blocks clicks.
            forceUpdateDialogBinding!!.dismiss.visibility = View.INVISIBLE
            forceUpdateDialogBinding!!.dismiss.isEnabled = false
        }
        forceUpdateDialogBinding!!.dismiss.setOnClickListener(this)


    }

    override fun onClick(view: View) {
        if (view.id == R.id.openUrl) {
            // The system picks an app that handles ACTION_VIEW for this URI. The dialog stays open
            // afterward.
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(browserIntent)
        }
        if (view.id == R.id.dismiss) {
            // Calls Dialog's own dismiss directly, then runs the callback after the dialog has
            // closed.
            super.dismiss()
            dialogButtonClickListener.onButtonClicked()
        }
    }
}
