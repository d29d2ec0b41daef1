/*
 * Hosts a stack of contact pages in one container and answers their ContactsCallback queries from
 * its own intent and picked list. Pages add or remove IDs through onClicked and onRemoved, and
 * candidatesList hands them the same live list, so every page sees the current picks.
 */
package com.syvonix.finochat.finocontacts.contact.impl

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.contacts.views.ContactsFragment
import com.syvonix.finochat.modules.base.BaseActivity

/**
 * Picks people from the contacts (friends, organisations, external contacts) with ticks; "done"
 * returns them under EXTRA_RESULT_LIST. Organisation levels open on top of the list; back closes them.
 */
class ContactsPickerActivity : BaseActivity(), ContactsCallback {
    private val picked = ArrayList<String>()
    private val pages = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "选择联系人"
        // Preselected IDs seed the list before the first page asks for candidates.
        intent.getStringArrayListExtra("preselected")?.let { picked.addAll(it) }
        setContentView(FrameLayout(this).apply { id = R.id.container })
        pushFragment(ContactsFragment())
    }

    override fun selectStatus() = 2
    override fun candidatesList(): List<String> = picked
    override fun membersJoined(): List<String> = intent.getStringArrayListExtra("joined").orEmpty()
    override fun isStrangerSelectable() = intent.getBooleanExtra("strangers", false)
    /**
     * When the picker is building a new room, the user cannot pick themselves.
     */
    override fun isMeSelectable() = !intent.getBooleanExtra("createRoom", false)

    override fun onClicked(userId: String, userName: String) {
        // Repeated clicks on the same person are ignored, so each ID appears once.
        if (!picked.contains(userId)) picked.add(userId)
    }

    override fun onRemoved(userId: String) {
        picked.remove(userId)
    }

    override fun pushFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().apply {
            // The previous page is hidden rather than removed, so its state returns when back is
            // pressed.
            pages.lastOrNull()?.let { hide(it) }
            add(R.id.container, fragment)
        }.commit()
        pages.add(fragment)
    }

    override fun onBackPressed() {
        if (pages.size > 1) {
            // Pops the top page and shows the one below; back closes the picker only when the root
            // page is all that is left.
            val top = pages.removeAt(pages.lastIndex)
            supportFragmentManager.beginTransaction().remove(top).show(pages.last()).commit()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(0, DONE, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == DONE) {
            // The picks come back with the preselected IDs first, then the others in click order.
            setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra("EXTRA_RESULT_LIST", picked))
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val DONE = 1
    }
}
