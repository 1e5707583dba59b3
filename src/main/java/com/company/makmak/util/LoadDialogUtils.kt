/*
 * Builds and shows a loading dialog from the dialog_loading layout, and dismisses it through
 * closeDialog with the Dialog that was returned. createLoadingDialog shows the dialog itself
 * before returning, so callers keep the reference only to close it.
 */
package com.company.makmak.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.company.makmak.R

class LoadDialogUtils {
    fun createLoadingDialog(context: Context?, msg: String = ""): Dialog? {
        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.dialog_loading, null)
        val layout = v.findViewById(R.id.dialog_loading_view) as LinearLayout
        // An empty message leaves the layout's own text in place.
        if (msg.isNotEmpty()) {
            val tipTextView = v.findViewById(R.id.tipTextView) as TextView
            tipTextView.text = msg
        }

        // A null context fails here.
        val loadingDialog = Dialog(context!!, R.style.MyDialogStyle)
        // Neither back nor a touch outside closes it, so it stays until closed in code.
        loadingDialog.setCancelable(false)
        loadingDialog.setCanceledOnTouchOutside(false)
        loadingDialog.setContentView(layout, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val window = loadingDialog.window
        val lp = window!!.attributes
        // The window spans the full width, wraps its content's height and sits centered.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        window.setAttributes(lp)
        window.setWindowAnimations(R.style.PopWindowAnimStyle)
        loadingDialog.show()

        return loadingDialog
    }

    fun closeDialog(dialog: Dialog?) {
        // A null or already hidden dialog is ignored, so repeated calls do nothing.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
