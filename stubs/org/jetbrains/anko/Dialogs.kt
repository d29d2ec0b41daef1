/* Stand-in for Anko (not served by any registry): the members this app calls. */
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface

/** Builds a dialog of type D: its message and buttons. */
interface AlertBuilder<out D : DialogInterface> {
    var message: CharSequence
    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)
    fun show(): D
}

typealias AlertBuilderFactory<D> = (Context) -> AlertBuilder<D>

fun <D : DialogInterface> Context.alert(factory: AlertBuilderFactory<D>, message: CharSequence? = null,
                                        init: (AlertBuilder<D>.() -> Unit)? = null): AlertBuilder<D> =
    factory(this).apply {
        if (message != null) this.message = message
        init?.invoke(this)
    }

fun <D : DialogInterface> Context.alert(factory: AlertBuilderFactory<D>, messageResource: Int,
                                        init: (AlertBuilder<D>.() -> Unit)? = null): AlertBuilder<D> =
    alert(factory, getText(messageResource), init)
