package com.syvonix.finochat.modules.custom

import android.app.Dialog
import android.content.Context
import com.syvonix.utility.views.LoadingDialog

/** A "加载中" dialog for this screen, not yet shown. */
fun Context.loadingDialog(): Dialog = LoadingDialog(this, "加载中")

@JvmName("loadingDialogOf")
fun loadingDialog(context: Context): Dialog = context.loadingDialog()

/** Shows or hides the dialog. */
fun Dialog.toggleVisibility(visible: Boolean) {
    if (visible) show() else dismiss()
}
