/*
 * Binds one contact row: it loads the avatar, shows the name from RemarkManager, switches between
 * section header and divider, and picks the tap behaviour from the callback's selectStatus. In
 * multi-select mode a row ends in one of three states: blocked, joined (locked but showing its
 * tick), or freely toggled. Ticks are rebuilt from callback.candidatesList() on each bind, while
 * taps flip the checkbox at once and report to onClicked or onRemoved. The constructor is private,
 * so holders are made through create, which inflates the row layout.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syvonix.finochat.finocontacts.R;
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback;
import com.syvonix.finochat.finocontacts.contact.relationship.profile.views.BaseInfoActivity;
import com.syvonix.finochat.finocontacts.list.decorator.FriendDecorator;
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator;
import com.syvonix.finochat.repository.contacts.RemarkManager;
import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.ServiceFactory;
import com.makeramen.roundedimageview.RoundedImageView;

class UserItemViewHolder private constructor(
    view: View,
    private val callback: ContactsCallback?,
    private val friends: List<String>
) : BaseViewHolder(view) {

    private val headerView = view.findViewById<TextView>(R.id.header)
    private val avatarView = view.findViewById<RoundedImageView>(R.id.avatar)
    private val nameView = view.findViewById<TextView>(R.id.name)
    private val dividerView = view.findViewById<View>(R.id.divider)
    /**
     * Visibility is decided once, when the holder is built, and bind never changes it; if the mode
     * is not 2, the layout's own visibility stays.
     */
    private val checkBoxView = view.findViewById<CheckBox>(R.id.checkBox).apply {
        // 多选模式(selectStatus为2)时显示复选框
        if (callback?.selectStatus() == 2) {
            visibility = View.VISIBLE
        }
    }

    override fun bind(activity: Activity, decorator: ItemDecorator) {

        // Throws ClassCastException for any other decorator type, so only FriendDecorator items
        // may reach this holder; the cast also smart-casts decorator for the lines below.
        decorator as FriendDecorator
        val friend = decorator.friend
        val fcid = friend.toFcid
        val displayName = RemarkManager.globalDisplayName(fcid, friend.remark)

        // 未传入callback时selectStatus为0
        val selectStatus = callback?.selectStatus() ?: 0
        ImageLoaders.userAvatarLoader().loadByUserId(itemView.context, friend.toFcid, avatarView)
        nameView.text = displayName

        // Both branches set both views, so a recycled row never keeps the previous row's header or
        // divider.
        if (decorator.header.isNotBlank()) {
            headerView.text = decorator.header
            headerView.visibility = View.VISIBLE
            dividerView.visibility = View.GONE
        } else {
            headerView.visibility = View.GONE
            dividerView.visibility = View.VISIBLE
        }

        // 0：点击打开资料页；1：点击直接回调；2：复选框多选
        when (selectStatus) {
            0 -> {
                itemView.setOnClickListener {
                    BaseInfoActivity.start(
                        itemView.context,
                        fcid,
                        friend.remark
                    )
                }
            }
            1 -> {
                // A null callback yields selectStatus 0, so this branch only runs with a callback
                // present.
                itemView.setOnClickListener { callback?.onClicked(fcid, displayName) }
            }
            2 -> {
                // Reaching mode 2 means selectStatus() was called on a non-null callback; the
                // assertion smart-casts it for the checks below.
                callback!!
                // Checked left to right with short-circuit, so the current session is only read
                // when the user may not pick themselves; e.g. with strangers not selectable,
                // friends ["a","b"] and fcid "c", the row is blocked.
                if (TextUtils.isEmpty(fcid) ||
                    (!callback.isStrangerSelectable() && !friends.contains(fcid)) ||
                    (!callback.isMeSelectable() && fcid == ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                ) {
                    // Removing the listener makes a tap on a blocked row do nothing.
                    itemView.isEnabled = false
                    itemView.setOnClickListener(null)
                    checkBoxView.isEnabled = false
                    // A recycled row kept the tick of the row it showed before.
                    checkBoxView.isChecked = false
                } else if (callback.membersJoined().contains(fcid)) {
                    // Joined members keep the toggle listener, but the row and checkbox are
                    // disabled and the tick mirrors the candidate list.
                    itemView.isEnabled = false
                    bindClickListener(fcid, displayName)
                    checkBoxView.isEnabled = false
                    checkBoxView.isChecked = callback.candidatesList().contains(fcid)
                } else {
                    // Re-enabled explicitly because the recycled holder may have shown a blocked
                    // or joined row.
                    itemView.isEnabled = true
                    bindClickListener(fcid, displayName)

                    checkBoxView.isEnabled = true
                    // Checked state is rebuilt from the candidate list on every bind (joined rows
                    // too), so a reused holder never keeps a previous row's selection.
                    checkBoxView.isChecked = callback.candidatesList().contains(fcid)
                }
            }
        }

    }

    /**
     * Flips the checkbox without reading the callback's lists: an unticked row tapped becomes
     * ticked and calls onClicked(fcid, name), and a second tap unticks it and calls
     * onRemoved(fcid).
     */
    private fun bindClickListener(fcid: String, displayName: String) {
        itemView.setOnClickListener {
            //这里的checkBoxView.isChecked表示点击前的选中状态
            if (checkBoxView.isChecked) {
                checkBoxView.isChecked = false
                callback?.onRemoved(fcid)
            } else {
                checkBoxView.isChecked = true
                callback?.onClicked(fcid, displayName)
            }
        }
    }

    companion object {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            callback: ContactsCallback?,
            friends: List<String>
        ): BaseViewHolder {
            // attachToRoot is false: parent only supplies layout params and the list attaches the
            // view itself.
            val v = inflater.inflate(R.layout.finocontacts_fragment_item_user, parent, false)
            return UserItemViewHolder(v, callback, friends)
        }
    }
}
