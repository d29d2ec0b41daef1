/*
 * Builds a two-page pager of group lists. Page 0 shows the `created` summaries and page 1 the
 * `joined` ones. Each non-empty page gets its own RecyclerView whose binding lambda resolves the
 * Room from the current session's store. For each row it fills the avatar, the member count, the
 * type label and the external badges, then caps the name width. Tapping a row opens the room and
 * closes the hosting activity.
 */
package com.syvonix.finochat.finocontacts.contact.recent.view

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.ChannelType
import com.syvonix.finochat.repository.matrix.getChannelType
import com.syvonix.finochat.repository.matrix.getRoomDisplayName
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.SecurityWallReplace
import org.jetbrains.anko.dip
import org.matrix.androidsdk.data.RoomSummary

class GroupPagerAdapter(
    private val activity: Activity,
    private val created: List<RoomSummary>,
    private val joined: List<RoomSummary>
) : PagerAdapter() {

    /**
     * Together with tagWidth, this sets the space left for the room name in each row.
     */
    private val screenWidth = activity.resources.displayMetrics.widthPixels
    /**
     * This is a fixed 76dp reserve, converted to pixels for the current density. It is subtracted
     * from the name's width on top of the measured tags.
     */
    private val tagWidth = activity.dip(76)

    /**
     * instantiateItem returns the page view itself as the key, so a simple equality check is
     * enough here.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    /**
     * The page count is fixed at two, matching the two lists and the two titles in getPageTitle.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Any position other than 0 gets the second title, mirroring how instantiateItem picks the
     * joined list.
     */
    override fun getPageTitle(position: Int): String {
        return if (position == 0) {
            "我创建的"
        } else {
            "我加入的"
        }
    }

    /**
     * Each page is added to the container and returned as its own key. destroyItem later removes
     * that same view.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val data = if (position == 0) created else joined
        // An empty list gets a bare placeholder View instead of a RecyclerView, so that page shows
        // nothing.
        val view = if (data.isNotEmpty()) {
            (LayoutInflater.from(container.context)
                .inflate(R.layout.finocontacts_view_recyclerview, container, false)
                .findViewById<View>(R.id.view) as RecyclerView)
                .apply {
                    setWillNotDraw(false)
                    layoutManager = LinearLayoutManager(container.context)
                    adapter = BaseAdapter<RoomSummary>().apply {
                        item(
                            R.layout.finocontacts_item_my_group,
                            RoomViewHolderFactory,
                            { holder, item, itemPos ->
                                val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()!!
                                // The full Room is read from the session store by the summary's
                                // id. Its members and state drive the count, the type label and
                                // the badges.
                                val room = session
                                    .dataHandler
                                    .store
                                    .getRoom(item.roomId)

                                ImageLoaders
                                    .roomAvatarLoader()
                                    .load(
                                        container.context,
                                        ServiceFactory.getInstance().sessionManager.getCurrentSession()!!,
                                        room,
                                        item,
                                        holder.avatar
                                    )
                                // Only the first row hides its divider, using INVISIBLE so the row
                                // keeps the same height as the others.
                                holder.divider.visibility = if (itemPos == 0) View.INVISIBLE else View.VISIBLE
                                holder.numberView.text = "${room.joinedMembers.size}人"

                                // The label text comes from the channel type. Public channels, and
                                // any other room that is not both secret and non-federated, get an
                                // empty hidden label.
                                val roomType = when(room.getChannelType()) {
                                    ChannelType.PRIVATE -> {
                                        holder.roomTypeView.visibility = View.VISIBLE
                                        container.context.getString(R.string.fc_room_type_channel_private)
                                    }
                                    ChannelType.SHARE -> {
                                        holder.roomTypeView.visibility = View.VISIBLE
                                        container.context.getString(R.string.fc_room_type_channel_share)
                                    }
                                    ChannelType.PUBLIC -> {
                                        holder.roomTypeView.visibility = View.GONE
                                        ""
                                    }
                                    else -> {
                                        // A room that is not a channel gets the label only when it
                                        // is secret and not federated. The text passes through
                                        // SecurityWallReplace first.
                                        if (room.state.is_secret && !room.state.federate) {
                                            holder.roomTypeView.visibility = View.VISIBLE
                                            SecurityWallReplace.replace("保密")
                                        } else {
                                            holder.roomTypeView.visibility = View.GONE
                                            ""
                                        }
                                    }
                                }
                                holder.roomTypeView.text = roomType

                                // Whether the room is direct is read from the summary's create
                                // content, while the badge logic itself uses the resolved Room.
                                ExternalMarkUpdater(holder).update(item.latestRoomState.mRoomCreateContent.isDirect, room)

                                // The tags are measured with UNSPECIFIED specs, after the
                                // visibility changes above, so measuredWidth reports their natural
                                // width for this row.
                                holder.tagContainer.measure(
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                                )
                                val tagsWidth = holder.tagContainer.measuredWidth
                                // Example: on a 1080px screen at density 3, tagWidth is 228px.
                                // With tags measuring 200px, the name is capped at 1080 - 200 -
                                // 228 = 652px.
                                holder.nameView.maxWidth = screenWidth - tagsWidth - tagWidth
                                holder.nameView.text = getRoomDisplayName(item, ServiceFactory.getInstance().sessionManager.getCurrentSession()!!)
                                holder.itemView.setOnClickListener {
                                    // This navigates by route with CLEAR_TOP and then finishes
                                    // this activity, so the group list is not left behind the
                                    // room.
                                    ARouter.getInstance()
                                        .build("/finoroom/roomActivity")
                                        .withString("roomId", item.roomId)
                                        .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                        .navigation(container.context)
                                    activity.finish()
                                }
                            }
                        )
                        setData(data)
                    }
                }
        } else {
            View(container.context)
        }
        container.addView(view)
        return view
    }
}
