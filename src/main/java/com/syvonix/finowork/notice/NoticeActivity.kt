/*
 * Builds its layout in code, stacking a list and an empty-state text in one FrameLayout, then
 * fills the list from a single orderApi.notices() call. The empty text starts visible, so it shows
 * while loading and stays if the request fails, because errors are ignored.
 */
package com.syvonix.finowork.notice

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.twoLineRows
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Notice
import com.syvonix.finocustomerservice.utils.FieldValidator

/** /finowork/noticeActivity, the workbench's notices: the staff's notices from the order API, or that there are none. */
class NoticeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.work_notice_function)
        val list = RecyclerView(this)
        list.id = R.id.rv_notices
        val empty = TextView(this).apply {
            id = R.id.tv_notice_empty
            gravity = Gravity.CENTER
            setText(R.string.notice_empty)
        }
        setContentView(FrameLayout(this).apply {
            addView(list)
            addView(empty)
        })
        val adapter = list.twoLineRows<Notice>({
            // The row title is the notice title. The second line joins the text and the formatted
            // time with a newline and drops whichever is null; for example, text "Closed" with no
            // time gives just "Closed".
            it.title to listOfNotNull(it.text, it.time?.let { time -> FieldValidator.formatTime(time) }).joinToString("\n")
        })
        onDestroyDisposer + orderApi.notices().asyncIO().subscribe({
            adapter.add(it)
            empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }, {})
    }
}
