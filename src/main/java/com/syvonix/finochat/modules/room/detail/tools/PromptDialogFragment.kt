package com.syvonix.finochat.modules.room.detail.tools

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A question with a confirm and a cancel button, from the arguments ARG_KEY_TITLE, ARG_KEY_MESSAGE,
 * ARG_KEY_CONFIRM and ARG_KEY_CANCEL; the callback hears true for confirm, false otherwise.
 */
class PromptDialogFragment : DialogFragment() {

    fun interface EventCallback {
        fun onEvent(confirmed: Boolean)
    }

    private var callback: EventCallback? = null

    fun setEventCallback(callback: EventCallback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString("ARG_KEY_TITLE"))
            .setMessage(args.getString("ARG_KEY_MESSAGE"))
            .setPositiveButton(args.getString("ARG_KEY_CONFIRM") ?: "确定") { _, _ -> callback?.onEvent(true) }
            .setNegativeButton(args.getString("ARG_KEY_CANCEL") ?: "取消") { _, _ -> callback?.onEvent(false) }
            .create()
    }
}
