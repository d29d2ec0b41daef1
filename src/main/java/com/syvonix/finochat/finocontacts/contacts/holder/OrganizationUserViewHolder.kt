/*
 * Shows one organization member as a list row: name, external mark, avatar, bot label, an optional
 * header letter from the pinyin, and a grey name when state is -10000. bind() is the only entry
 * point. It sets the row's activated state, the bot invite label, the header and the user fields,
 * then sets the click behaviour from the mode given at construction. In mode 0 a click opens the
 * member's profile, in mode 1 it goes to the callback, and in mode 2 the row either toggles
 * selection or is disabled. Selection is kept in both user.checked and the checkbox, and each
 * change is reported to the callback and the listener.
 */
package com.syvonix.finochat.finocontacts.contacts.holder

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity
import com.syvonix.finochat.finocontacts.common.organization.listener.OrganizationListener
import com.syvonix.finochat.model.db.OrganizationUser
import com.syvonix.finochat.model.db.OrganizationUserWrapper
import com.syvonix.finochat.repository.contacts.ContactsCache
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.externalMark

import androidx.core.view.isVisible

class OrganizationUserViewHolder(
        view: View,
        private val activity: Activity,
        private val callback: ContactsCallback?,
        private val mode: Int
) : RecyclerView.ViewHolder(view) {

    private val divider = itemView.findViewById<View>(R.id.divider)
    private val header = itemView.findViewById<TextView>(R.id.headerCapital)
    private val avatar = itemView.findViewById<ImageView>(R.id.contacts_avatar)
    private val nameText = itemView.findViewById<TextView>(R.id.contacts_name)
    private val externalText = itemView.findViewById<TextView>(R.id.external)
    /**
     * Nullable because the layout may not have these ids; every use goes through ?.let, so a
     * missing view is skipped.
     */
    private val botText: TextView? = itemView.findViewById(R.id.contacts_is_bot)
    private val botInviteText: TextView? = itemView.findViewById(R.id.contacts_bot_invite)
    private val checkBox = itemView.findViewById<CheckBox>(R.id.contacts_check_box)

    /**
     * The mode is fixed for each holder, so the checkbox is made visible once here and never
     * hidden again.
     */
    init {
        if (mode == 2) {
            checkBox.visibility = View.VISIBLE
        }
    }

    /**
     * Used for mode 2 rows that cannot be picked; dropping the click listener stops a listener
     * left from an earlier binding of this recycled row from firing.
     */
    private fun disableItem() {
        checkBox.isChecked = false
        checkBox.isEnabled = false
        itemView.isEnabled = false
        itemView.setOnClickListener(null)
    }

    private fun bindUser(user: OrganizationUser) {
        nameText.text = user.name
        externalText.externalMark(user.fcid)

        // The state -10000 also blocks selection in setupSelectable and opening the profile in
        // mode 0, so the grey colour marks exactly the rows those paths refuse.
        val color = when (user.state) {
            -10000 -> "#c3c5c4"
            else -> "#3c3c3c"
        }
        nameText.setTextColor(Color.parseColor(color))
        botText?.let { it.isVisible = user.fcid.isBot() }

        val loader = ImageLoaders.userAvatarLoader()
        loader.loadByUserId(itemView.context, user.fcid, avatar)
    }

    /**
     * The parameter callback shadows the property of the same name; bind passes the property
     * itself.
     */
    @Suppress("NAME_SHADOWING")
    private fun setupSelectable(
            user: OrganizationUser,
            candidatesList: List<String>,
            callback: ContactsCallback?,
            listener: OrganizationListener?
    ) {
        // Checked state is rebuilt from candidatesList on every bind, e.g. candidatesList ["a",
        // "b"] and fcid "b" gives a checked box.
        user.checked = candidatesList.contains(user.fcid)
        checkBox.isChecked = user.checked
        checkBox.isEnabled = true
        itemView.isEnabled = true
        itemView.setOnClickListener {
            if (checkBox.isChecked) {
                // 点击已经选中的成员后取消选中该状态。
                user.checked = false
                checkBox.isChecked = false
                callback?.onRemoved(user.fcid)
                listener?.onSelectionChanged()
            } else {
                // Only selecting is blocked for state -10000; an already checked member of that
                // state can still be unchecked by the branch above.
                if (user.state != -10000) {
                    user.checked = true
                    checkBox.isChecked = true
                    callback?.onClicked(user.fcid, user.name)

                    listener?.onSelectionChanged()
                } else {
                    Toast.makeText(activity, "用户尚未激活", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Shows the first character of the pinyin and hides the divider, e.g. "zhang" shows "z"; a
     * null or blank pinyin shows the divider instead.
     */
    private fun bindHeader(wrapper: OrganizationUserWrapper) {
        val pinyin = wrapper.pinyin
        if (pinyin != null && pinyin.isNotBlank()) {
            header.visibility = View.VISIBLE
            header.text = pinyin.substring(0, 1)
            divider.visibility = View.GONE
        } else {
            header.visibility = View.GONE
            divider.visibility = View.VISIBLE
        }
    }


    /**
     * 更新 机器人列表 的【邀请】按钮可见性
     */
    private fun updateBotInvite(type: String?, user: OrganizationUser) {
        botInviteText?.let {
            // Visible only when type is exactly "BotAllHolder" and ContactsCache returns an entry
            // for this fcid.
            it.isVisible = type == "BotAllHolder" && ContactsCache.get(user.fcid) != null
        }
    }

    fun bind(
        keyword: String?,
        type: String?,
        wrapper: OrganizationUserWrapper,
        friends: Set<String>,
        strangerSelectable: Boolean,
        includeSelf: Boolean,
        candidatesList: List<String>,
        listener: OrganizationListener?
    ) {
        val user = wrapper.user

        // Only the "topTime" payload marks pinned members as activated; any other bind clears it,
        // so a recycled row keeps no earlier member's state.
        itemView.isActivated = keyword == "topTime" && user.topTime > 0
        updateBotInvite(type, user)
        bindHeader(wrapper)
        bindUser(user)

        when (mode) {
            0 -> {
                itemView.setOnClickListener {
                    if (user.state == -10000) {
                        Toast.makeText(activity, com.syvonix.finochat.sdkcommon.R.string.fc_user_not_available,
                                Toast.LENGTH_SHORT).show()
                    } else {
                        // The state is widened to Long for the call, and the bot's appId goes in
                        // as botAppId.
                        BaseInfoActivity.start(activity, user.fcid, user.name, user.state.toLong(),
                                true, botAppId = user.appId)
                    }
                }
            }

            1 -> {
                itemView.setOnClickListener {
                    callback?.onClicked(user.fcid, user.name)
                }
            }

            2 -> {
                // Members already joined are never selectable. Others qualify only if
                // strangerSelectable is set or they are friends. Without includeSelf, the current
                // user is also excluded. In mode 2 a null callback or null session throws here.
                val selectable = when {
                    // The branches are checked in order, so a joined member stays disabled even
                    // when they are a friend or strangerSelectable is true.
                    callback!!.membersJoined().contains(user.fcid) -> false
                    strangerSelectable || friends.contains(user.fcid) -> {
                        if (includeSelf) {
                            true
                        } else {
                            val session = ServiceFactory.getInstance().sessionManager.currentSession!!
                            session.myUserId != user.fcid
                        }
                    }
                    else -> false
                }
                if (selectable) {
                    setupSelectable(user, candidatesList, callback, listener)
                } else {
                    disableItem()
                }
            }
        }
    }
}
