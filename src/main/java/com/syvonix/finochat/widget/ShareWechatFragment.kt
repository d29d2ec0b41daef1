/*
 * Builds a dialog with one clickable row per enabled destination; a tap runs that row's action and
 * then dismisses the dialog.
 */
package com.syvonix.finochat.widget

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment

/** Asks where to share: a WeChat friend or the moments; each choice runs its action and closes. */
class ShareWechatFragment(
        private val friend: Boolean,
        private val moments: Boolean,
        private val onFriend: () -> Unit,
        private val onMoments: () -> Unit
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        fun row(text: String, action: () -> Unit) = rows.addView(TextView(requireContext()).apply {
            this.text = text
            setPadding(48, 36, 48, 36)
            setOnClickListener { action(); dismiss() }
        })
        // A row appears only when its flag is true, so with both flags false the dialog has no
        // rows.
        if (friend) row("微信好友", onFriend)
        if (moments) row("朋友圈", onMoments)
        return Dialog(requireContext()).apply { setContentView(rows) }
    }
}
