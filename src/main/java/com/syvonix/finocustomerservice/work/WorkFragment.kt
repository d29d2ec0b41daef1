package com.syvonix.finocustomerservice.work

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.fragment.DiscoverFragment
import com.syvonix.finocustomerservice.model.*
import io.reactivex.disposables.Disposable

/** The workbench catalogue, in the order it is shown; MORE leads to the whole of it. */
val workbenchItems: List<FunctionItem>
    get() = listOf(orderItem, backLogItem, noticeItem, signInItem, knowledgeItem, fileItem, sharedDiskItem,
            contactItem, newBieItem, vipItem, clueItem, contentItem, viewItem, activityItem, productItem, historyItem,
            dataItem, visitorItem, dispatchItem, radarItem, posterItem, exclusivePosterItem, teamItem, transmitItem, moreItem)

/**
 * A grid of workbench items, each with the count its badge key has in badges (none at 0); a tap does
 * what respond() says, for the signed-in staff.
 */
internal fun RecyclerView.showFunctions(items: List<FunctionItem>, badges: () -> Map<String, Int> = { emptyMap() }, worker: () -> Worker?) {
    layoutManager = GridLayoutManager(context, 4)
    adapter = BaseAdapter<FunctionItem>().apply {
        item(R.layout.item_work_function, { BaseAdapter.ViewHolder(it) }, { item, _ ->
            itemView.findViewById<ImageView>(R.id.iv_function).setImageResource(item.normalIcon)
            itemView.findViewById<TextView>(R.id.tv_function).setText(item.title)
            val count = badges()[item.badgeKey] ?: 0
            itemView.findViewById<TextView>(R.id.tv_badge).apply {
                text = count.toString()
                visibility = if (count > 0) View.VISIBLE else View.GONE
            }
        }, onClick = { item, _ -> respond(itemView.context, item, worker()) })
        add(items)
    }
}

/** The home's workbench tab: the shortcut grid, then the discover feed. */
class WorkFragment : Fragment() {
    private var worker: Worker? = null
    private var loading: Disposable? = null
    private var badges: Map<String, Int> = emptyMap()
    private var badgeLoading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = RecyclerView(requireContext())
        list.id = R.id.rv_work
        list.isNestedScrollingEnabled = false
        list.showFunctions(workbenchItems, { badges }) { worker }
        val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
        if (me != null) {
            loading = orderApi.getStaffDetails(me).asyncIO().subscribe({ worker = it }, {})
        }
        // The shortcuts sit on the discover page, above its forward feed.
        val feed = FrameLayout(requireContext()).apply { id = R.id.fl_discover }
        if (childFragmentManager.findFragmentById(R.id.fl_discover) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_discover, DiscoverFragment()).commit()
        }
        return NestedScrollView(requireContext()).apply {
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                addView(feed, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            })
        }
    }

    /** The badges' counts again each time the workbench shows, as a screen it opened may have changed them. */
    override fun onResume() {
        super.onResume()
        badgeLoading?.dispose()
        badgeLoading = orderApi.badges().asyncIO().subscribe({
            badges = it
            view?.findViewById<RecyclerView>(R.id.rv_work)?.adapter?.notifyDataSetChanged()
        }, {})
    }

    override fun onDestroyView() {
        loading?.dispose()
        badgeLoading?.dispose()
        super.onDestroyView()
    }
}
