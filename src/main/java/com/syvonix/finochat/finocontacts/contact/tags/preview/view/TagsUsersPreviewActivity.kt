/*
 * Lists the users passed in the intent, titled with the tag and how many users it holds. Each user
 * becomes a FriendAdding shown by FriendSearchAdapter. The user is named by their own name, or
 * else by the global display name for their id.
 */
package com.syvonix.finochat.finocontacts.contact.tags.preview.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.finocontacts.adapter.FriendSearchAdapter
import com.syvonix.finochat.model.contact.FriendAdding
import com.syvonix.finochat.model.tags.TagUser
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.contacts.RemarkManager

/** The users carrying a tag; a tap opens a user's profile. */
class TagsUsersPreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val users = intent.getParcelableArrayListExtra<TagUser>("users").orEmpty()
        // The count includes users without a toFcid, whom the list drops, so a title ending "(3)"
        // can sit over two rows.
        title = "${intent.getStringExtra("tag").orEmpty()}(${users.size})"
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
        list.adapter = FriendSearchAdapter(this).apply {
            setFriends(users.mapNotNull { user -> user.toFcid?.let { FriendAdding(it, user.name ?: RemarkManager.globalDisplayName(it)) } })
        }
    }

    companion object {
        /**
         * A null list arrives as a missing extra, which shows an empty list titled with 0.
         */
        fun launch(activity: Activity, users: ArrayList<TagUser>?, tag: String?) {
            activity.startActivity(Intent(activity, TagsUsersPreviewActivity::class.java)
                .putParcelableArrayListExtra("users", users).putExtra("tag", tag))
        }
    }
}
