/* Stand-in for Anko (not served by any registry): the members this app calls. */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/** Dialogs built as platform AlertDialogs. */
class AndroidAlertBuilder(context: Context) : ButtonsAlertBuilder<AlertDialog>(context) {
    private val builder = AlertDialog.Builder(context)

    /**
     * Reading title in this stub gives the last value set (empty at first), unlike Anko, whose
     * getter throws.
     */
    var title: CharSequence = ""
        set(value) {
            field = value
            builder.setTitle(value)
        }

    override fun applyMessage(text: CharSequence) {
        builder.setMessage(text)
    }

    override fun setButton(positive: Boolean, text: CharSequence, listener: DialogInterface.OnClickListener) {
        if (positive) builder.setPositiveButton(text, listener) else builder.setNegativeButton(text, listener)
    }

    fun build(): DialogInterface = builder.create()

    override fun show(): AlertDialog = builder.show()
}

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AndroidAlertBuilder.() -> Unit)? = null): AndroidAlertBuilder =
    AndroidAlertBuilder(this).apply {
        if (title != null) this.title = title
        this.message = message
        init?.invoke(this)
    }

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)
