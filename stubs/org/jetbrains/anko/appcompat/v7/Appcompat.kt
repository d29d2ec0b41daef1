/* Stand-in for Anko's appcompat dialogs (not served by any registry): the members this app calls. */
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilderFactory
import org.jetbrains.anko.ButtonsAlertBuilder

/** Dialogs built as androidx AlertDialogs. */
val Appcompat: AlertBuilderFactory<AlertDialog> = { context -> AppcompatAlertBuilder(context) }

class AppcompatAlertBuilder(context: Context) : ButtonsAlertBuilder<AlertDialog>(context) {
    private val builder = AlertDialog.Builder(context)

    override fun applyMessage(text: CharSequence) {
        builder.setMessage(text)
    }

    override fun setButton(positive: Boolean, text: CharSequence, listener: DialogInterface.OnClickListener) {
        if (positive) builder.setPositiveButton(text, listener) else builder.setNegativeButton(text, listener)
    }

    override fun show(): AlertDialog = builder.show()
}
