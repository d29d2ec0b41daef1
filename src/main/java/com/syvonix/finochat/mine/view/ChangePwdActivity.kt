/*
 * Checks the new password on the device, then sends the current user's id with SHA-256 hashes of
 * the old and new passwords to the cloud-secret API. Only the two new-password fields are compared
 * here. The server judges the old password, and its answer picks the success or failure toast.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.model.ChangePasswordReq
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.rest.cloudSecretApi
import com.syvonix.finochat.services.ServiceFactory
import kotlinx.android.synthetic.main.fc_activity_change_pwd.*
import java.security.MessageDigest

/**
 * Changes the signed-in user's password: the old one, then the new one (not empty) twice.
 */
class ChangePwdActivity : BaseActivity() {

    /**
     * The subscription isn't kept, which this lint suppression allows.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_change_pwd)
        setTitle(R.string.setting_change_password)
        submit.setOnClickListener {
            val newPassword = newPwd.text.toString()
            when {
                newPassword.isEmpty() -> Toast.makeText(this, R.string.pwd_empty, Toast.LENGTH_SHORT).show()
                newPassword != confirmPwd.text.toString() -> Toast.makeText(this, R.string.pwd_mismatch, Toast.LENGTH_SHORT).show()
                else -> {
                    // Without a session the tap does nothing, not even a toast.
                    val userId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: return@setOnClickListener
                    // toSingleDefault(true) gives the success branch a value when the call
                    // finishes without one.
                    cloudSecretApi.changePassword(ChangePasswordReq(userId, hash(oldPwd.text.toString()), hash(newPassword)))
                        .toSingleDefault(true)
                        .asyncIO()
                        .subscribe({
                            Toast.makeText(this, R.string.pwd_changed, Toast.LENGTH_SHORT).show()
                            finish()
                        }, {
                            Toast.makeText(this, R.string.pwd_change_failed, Toast.LENGTH_SHORT).show()
                        })
                }
            }
        }
    }

    /**
     * hash uses toByteArray, which encodes as UTF-8. Each of the 32 digest bytes formats as two
     * hex digits, such as byte 10 as "0a" and -1 as "ff", giving 64 characters.
     */
    companion object {
        /** The password's SHA-256, in lower-case hex: what the server keeps. */
        fun hash(password: String): String =
            MessageDigest.getInstance("SHA-256").digest(password.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
