/*
 * Lets the user name a new custom tag in a single text field and save it from the menu. The name
 * is trimmed and must not be empty. The tag is sent with no users. On success a
 * RefreshTagsManagerViews event is posted so open tag lists reload, and then this screen closes.
 */
package com.syvonix.finochat.finocontacts.contact.tags.manager.views

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.finocontacts.contact.tags.ordinary.model.RefreshTagsManagerViews
import com.syvonix.finochat.model.tags.TagResult
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.eventbus.RxBus
import com.trello.rxlifecycle2.kotlin.bindToLifecycle

/** Makes a custom tag (mode 0: a new one) by its name; the tag lists then load again. */
class TagManagerActivity : BaseActivity() {
    private lateinit var name: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "新建标签"
        name = EditText(this).apply { hint = "标签名称" }
        setContentView(name)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != SAVE) {
            return super.onOptionsItemSelected(item)
        }
        val tag = name.text.toString().trim()
        // A blank or all-space name only shows a toast; returning true still consumes the tap.
        if (tag.isEmpty()) {
            Toast.makeText(this, "请输入标签名称", Toast.LENGTH_SHORT).show()
            return true
        }
        // On failure a toast shows and the screen stays open with the name kept, so the save can
        // be tried again. The request is bound to this activity's lifecycle.
        ContactsApiProvider.api().addTag(TagResult(tag, ArrayList(), TagResult.TAG_RESULT_TYPE_CUST))
            .asyncIO().bindToLifecycle(this)
            .subscribe({
                RxBus.post(RefreshTagsManagerViews())
                finish()
            }, { Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show() })
        return true
    }

    companion object {
        private const val SAVE = 1

        fun start(activity: Activity, mode: Int) {
            activity.startActivity(Intent(activity, TagManagerActivity::class.java).putExtra("mode", mode))
        }
    }
}
