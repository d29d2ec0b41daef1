package com.syvonix.finowork.notice

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R

/** /finowork/noticeActivity, the workbench's notices: none is served, so it says so. */
class NoticeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.work_notice_function)
        setContentView(TextView(this).apply {
            id = R.id.tv_notice_empty
            gravity = Gravity.CENTER
            setText(R.string.notice_empty)
        })
    }
}
