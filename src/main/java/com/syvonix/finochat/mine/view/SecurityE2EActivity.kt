/*
 * Shows one padded text stating whether the current session has encryption enabled; nothing can be
 * changed here.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.widget.TextView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory

/**
 * End-to-end encryption settings: whether this session encrypts. Reached only when the licence
 * turns encryption on.
 */
class SecurityE2EActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.setting_security)
        // A missing session counts as off, since only true passes.
        val encrypted = ServiceFactory.getInstance().sessionManager.currentSession?.isCryptoEnabled == true
        setContentView(TextView(this).apply {
            // The padding is 48 raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            setText(if (encrypted) R.string.security_e2e_on else R.string.security_e2e_off)
        })
    }
}
