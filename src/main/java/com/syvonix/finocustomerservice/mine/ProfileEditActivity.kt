/*
 * Lets the user edit one profile field, chosen by an action string in the launching intent that
 * also carries a title and the current value. onCreate sets up the text field for that field: the
 * prefilled value, a length limit and, for some fields, the input type and title. It also
 * subscribes to text changes so the save button is enabled only for acceptable input. The save
 * click builds a Profile with just that field set and passes it to updateProfile, which sends it,
 * returns the saved value to the caller and records a statistics event. Both subscriptions are
 * added to onDestroyDisposer.
 */
package com.syvonix.finocustomerservice.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Toast

import com.syvonix.finochat.components.text.MaxLengthFilter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.onError
import com.syvonix.finochat.model.CommonRsp
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.utils.isValid
import com.syvonix.finocustomerservice.model.Profile
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_phone_set.*

class ProfileEditActivity : BaseActivity() {

    // The three intent extras are read lazily without synchronization, so they are meant to be
    // touched only from the main thread; each is null when the caller did not supply it.
    private val actionTitle: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_TITLE)
    }
    private val content: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_CONTENT)
    }
    // An unknown or null action falls through every `when` below, so the text watcher and the save
    // click then do nothing.
    private val action: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_ACTION)
    }

    // The profile carries only the edited field, and value is the trimmed text. A failed response
    // is shown as a toast with the response's error text, and a thrown error goes to ErrorLogger.
    private fun updateProfile(profile: Profile, value: String) {
        onDestroyDisposer + orderApi.updateProfile(request = profile).asyncIO()
                .onError { rsp: CommonRsp ->
                    Toast.makeText(this@ProfileEditActivity, rsp.error, Toast.LENGTH_SHORT).show()
                }.subscribe({
                    // The result uses the same EXTRA_CONTENT key that supplied the starting value,
                    // so the caller can read the new value back under one key.
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra(EXTRA_CONTENT, value)
                    })
                    finish()
                    // The first non-null field picks the event, so only one event is sent. A
                    // Profile carrying only jobNo matches no branch and records nothing. Status is
                    // "N" when the saved value is empty; clearing the phone field, for example,
                    // sends phone "" with status "N".
                    when {
                        profile.name != null -> StatisticsManager.onEvent("field", "me_studio_vc_name", "name" to value, "status" to if (value.isEmpty()) "N" else "Y")
                        profile.wechat != null -> StatisticsManager.onEvent("field", "me_studio_vc_wechat", "wechat" to value, "status" to if (value.isEmpty()) "N" else "Y")
                        profile.phone != null -> StatisticsManager.onEvent("field", "me_studio_vc_mobile", "phone" to value, "status" to if (value.isEmpty()) "N" else "Y")
                        profile.position != null -> StatisticsManager.onEvent("field", "me_studio_vc_job", "position" to value, "status" to if (value.isEmpty()) "N" else "Y")
                        profile.section != null -> StatisticsManager.onEvent("field", "me_studio_vc_group", "department" to value, "status" to if (value.isEmpty()) "N" else "Y")
                        profile.hotline != null -> StatisticsManager.onEvent("field", "me_studio_vc_phone", "hotline" to value, "status" to if (value.isEmpty()) "N" else "Y")
                    }
                }, ErrorLogger)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_set)
        initToolBar(tb_phone)
        title = actionTitle
        // RxBinding's textChanges emits the current text on subscribe and on every change,
        // including the setText prefill below. Name, hotline, job and number need non-empty text.
        // Phone allows either a number accepted by isValid or an empty string, so a phone can be
        // cleared. WeChat and department never change the button here.
        onDestroyDisposer + RxTextView.textChanges(et_content).subscribe {
            when (action) {
                ACTION_NAME,
                ACTION_HOTLINE,
                ACTION_JOB,
                ACTION_NO -> {
                    bt_save.isEnabled = it.isNotEmpty()
                }
                ACTION_PHONE -> {
                    bt_save.isEnabled = isValid(it) || it.isEmpty()
                }
                else -> return@subscribe
            }
        }
        // The hint is built from the caller's title before the phone and WeChat branches replace
        // the title.
        et_content.hint = "请输入$actionTitle"
        when (action) {
            ACTION_PHONE -> {
                // Both the "unset" string and "--" count as having no value, so the field is left
                // empty rather than showing the placeholder. The cursor is moved to the end of any
                // prefilled text.
                if (content != getString(R.string.unset) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                }
                // Eleven characters caps a phone number, and the phone input type brings up a
                // numeric keypad.
                et_content.filters = arrayOf(MaxLengthFilter(11))
                et_content.inputType = InputType.TYPE_CLASS_PHONE
                title = "设置手机号"
            }
            ACTION_WECHAT -> {
                if (content != getString(R.string.unset) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                }
                et_content.filters = arrayOf(MaxLengthFilter(30))
                iv_wechat.visibility = View.VISIBLE
                title = "设置微信号"
            }
            ACTION_DEPARTMENT -> {
                if (content != getString(R.string.unset) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                }
                et_content.filters = arrayOf(MaxLengthFilter(20))
            }

            ACTION_JOB -> {
                // Job is compared with its own empty hint string instead of "unset". When nothing
                // is prefilled, save starts disabled until text is typed.
                if (content != getString(R.string.empty_job_hint) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                } else {
                    bt_save.isEnabled = false
                }
                et_content.filters = arrayOf(MaxLengthFilter(10))
            }
            ACTION_NO -> {
                if (content != getString(R.string.unset) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                } else {
                    bt_save.isEnabled = false
                }
                et_content.filters = arrayOf(MaxLengthFilter(20))
            }
            ACTION_NAME -> {
                // Name likewise uses its own empty hint string as the "no value" marker.
                if (content != getString(R.string.empty_name_hint) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                } else {
                    bt_save.isEnabled = false
                }
                et_content.filters = arrayOf(MaxLengthFilter(16))
            }
            ACTION_HOTLINE -> {
                if (content != getString(R.string.unset) && content != "--") {
                    et_content.setText(content)
                    et_content.setSelection(content!!.length)
                } else {
                    bt_save.isEnabled = false
                }
                et_content.filters = arrayOf(MaxLengthFilter(16))
            }
        }

        bt_save.setOnClickListener {
            // The trimmed text is what gets sent and what is returned to the caller, so leading
            // and trailing spaces are never saved.
            val value = et_content.text.toString().trim()
            when (action) {
                ACTION_NAME -> updateProfile(Profile(name = value), value)
                ACTION_WECHAT -> updateProfile(Profile(wechat = value), value)
                ACTION_PHONE -> updateProfile(Profile(phone = value), value)
                ACTION_DEPARTMENT -> updateProfile(Profile(section = value), value)
                ACTION_JOB -> updateProfile(Profile(position = value), value)
                ACTION_NO -> updateProfile(Profile(jobNo = value), value)
                ACTION_HOTLINE -> updateProfile(Profile(hotline = value), value)
                else -> return@setOnClickListener
            }
        }

    }

    // Logs failures of the profile update request.
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e("ProfileEditActivity", "updateProfile", e)
        }
    }

    // Callers put a title, the current value and one of the ACTION_* constants into the intent
    // under these EXTRA_* keys.
    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_CONTENT = "EXTRA_CONTENT"
        const val EXTRA_ACTION = "EXTRA_ACTION"

        const val ACTION_JOB = "ACTION_JOB"
        const val ACTION_NO = "ACTION_NO"
        const val ACTION_WECHAT = "ACTION_WECHAT"
        const val ACTION_NAME = "ACTION_NAME"
        const val ACTION_DEPARTMENT = "ACTION_DEPARTMENT"
        const val ACTION_PHONE = "ACTION_PHONE"
        const val ACTION_HOTLINE = "ACTION_HOTLINE"
    }

}
