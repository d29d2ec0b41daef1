/* Stand-in for Anko (not served by any registry): the members this app calls. */
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface

/** Builds a dialog of type D: its message and buttons. */
interface AlertBuilder<out D : DialogInterface> {
    /**
     * Unlike Anko's AlertBuilder, this interface declares no title, so code holding only an
     * AlertBuilder can't set one.
     */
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

/** The message and buttons of an AlertBuilder over a dialog builder's setters; text resources read through context. */
abstract class ButtonsAlertBuilder<out D : DialogInterface>(private val context: Context) : AlertBuilder<D> {
    protected abstract fun applyMessage(text: CharSequence)
    protected abstract fun setButton(positive: Boolean, text: CharSequence, listener: DialogInterface.OnClickListener)

    // Reading message in this stub gives the last value set (empty at first); Anko's getter throws
    // instead.
    override var message: CharSequence = ""
        set(value) {
            field = value
            applyMessage(value)
        }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) =
        setButton(true, buttonText) { dialog, _ -> onClicked(dialog) }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        positiveButton(context.getString(buttonTextResource), onClicked)

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) =
        setButton(false, buttonText) { dialog, _ -> onClicked(dialog) }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) =
        negativeButton(context.getString(buttonTextResource), onClicked)
}
