/*
 * Binds one organization row in a contacts list. The GroupDecorator supplies the group, whose icon
 * and name fill the views. A tap does one of three things. When the callback's select status is 0,
 * it opens the group as a web page if onclick is "href", or otherwise as an organization screen.
 * Any other status pushes an OrganizationFragment through the callback. Rows are only built
 * through create.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.contact.contacts.model.ContactsCallback
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationActivity
import com.syvonix.finochat.finocontacts.contact.organization.view.OrganizationFragment
import com.syvonix.finochat.finocontacts.list.decorator.GroupDecorator
import com.syvonix.finochat.finocontacts.list.decorator.ItemDecorator
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.makeramen.roundedimageview.RoundedImageView

internal class OrganizationItemHolder private constructor(
    view: View,
    private val callback: ContactsCallback?
) : BaseViewHolder(view) {

    private val avatarView = view.findViewById<RoundedImageView>(R.id.avatar)
    private val nameView = view.findViewById<TextView>(R.id.name)
    private val dividerView = view.findViewById<View>(R.id.divider)

    override fun bind(activity: Activity, decorator: ItemDecorator) {
        // Smart-casts the decorator; any other ItemDecorator subtype throws ClassCastException
        // here.
        decorator as GroupDecorator
        val group = decorator.group
        // Read once per bind, so the click handler uses the status from bind time; a null callback
        // yields 0, the navigation branch.
        val selectStatus = callback?.selectStatus() ?: 0
        ImageLoaders.roomAvatarLoader().loadByUrl(itemView.context, group.icon, avatarView)
        nameView.text = group.name
        // INVISIBLE keeps the divider's space, so the row height does not change with selection.
        dividerView.visibility = if (decorator.isSelected) View.VISIBLE else View.INVISIBLE
        // Replaces any listener left from an earlier bind of a recycled holder.
        itemView.setOnClickListener {
            if (selectStatus == 0) {
                if (group.onclick == "href") {
                    // H5 机构页
                    WebViewActivity.start(itemView.context, group.url)
                } else {
                    with(group) {
                        // A null group id is sent as an empty string.
                        OrganizationActivity.startWithType(
                            itemView.context,
                            id.orEmpty(),
                            type,
                            name
                        )
                    }
                }
            } else {
                with(group) {
                    // Only reached with a non-null callback, because a null callback makes
                    // selectStatus 0.
                    val fragment = OrganizationFragment.newInstanceWithId(
                        id.orEmpty(),
                        type,
                        name,
                        callback?.isStrangerSelectable() ?: true // 默认可选
                    )
                    callback?.pushFragment(fragment)
                }
            }
        }
    }

    companion object {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            callback: ContactsCallback?
        ): BaseViewHolder {
            // With attachToRoot false, parent only supplies layout params and the list attaches
            // the row itself.
            val itemView = inflater.inflate(
                R.layout.finocontacts_fragment_item_organization,
                parent,
                false
            )
            return OrganizationItemHolder(
                itemView,
                callback
            )
        }
    }
}
