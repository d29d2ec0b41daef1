/*
 * Shows the encryption introduction text in one padded TextView built in code, without a layout
 * file.
 */
package com.syvonix.finochatmessage.detail.view

import android.os.Bundle
import android.widget.TextView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochatmessage.R

/** What end-to-end encryption of a room means. */
class RoomEncryptionIntroductionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.room_encryption_title)
        setContentView(TextView(this).apply {
            setText(R.string.room_encryption_introduction)
            // setPadding takes raw pixels, not dp.
            setPadding(48, 48, 48, 48)
        })
    }
}
