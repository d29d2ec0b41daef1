/*
 * Builds the workbench's function entries as lazily created FunctionItem singletons and turns a
 * tapped entry into navigation. Each item pairs a string id with a number, an active and a normal
 * drawable, a label string and a badge key, which is empty when the entry has no badge. respond
 * switches on the item's id. Most ids open a page of the "adviser_zone" mini program with the
 * current user's id as fcid, while others start activities or ARouter routes, and most also record
 * a click event. The exclusive poster branch first asks the server for a sense id asynchronously
 * and opens the poster screen whether or not that call succeeds.
 */
package com.syvonix.finocustomerservice.model

import android.content.Context
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.modules.common.FragmentContainerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.startApplet
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.orders.OrderActivity
import com.syvonix.finocustomerservice.work.MoreActivity
import com.alibaba.android.arouter.launcher.ARouter
import org.jetbrains.anko.startActivity
import java.net.URLEncoder
import java.util.UUID

/**
 * These ids are what respond matches on, so each value must stay unique among the items that
 * respond handles; each value equals its constant's name.
 */
const val ORDER = "ORDER"
const val BACKLOG = "BACKLOG"
const val NOTICE = "NOTICE"
const val SIGN_IN = "SIGN_IN"
const val KNOWLEDGE = "KNOWLEDGE"
const val FILE = "FILE"
const val CONTACT = "CONTACT"
const val NEWBIE = "NEWBIE"
const val MY_CLUE = "MY_CLUE"
const val CONTENT_DISPATCH = "CONTENT_DISPATCH"
const val VIEW_MANAGEMENT = "VIEW_MANAGEMENT"
const val ACTIVITY_MANAGEMENT = "ACTIVITY_MANAGEMENT"
const val PRODUCT_MANAGEMENT = "PRODUCT_MANAGEMENT"
const val VIEW_HISTORY = "VIEW_HISTORY"
const val DATA_OVERVIEW = "DATA_OVERVIEW"
const val VISITOR_LIST = "VISITOR_LIST"
const val DISPATCH_TRACK = "DISPATCH_TRACK"
const val FISSION_RADAR = "FISSION_RADAR"
const val MARKETING_POSTER = "MARKETING_POSTER"
const val VIRTUAL_TEAM = "VIRTUAL_TEAM"
const val MORE = "MORE"
const val TRANSMIT = "TRANSMIT"
const val SHARED_DISK = "SHARED_DISK"
const val EXCLUSIVE_POSTER = "EXCLUSIVE_POSTER"

/**
 * Built once, on first access, and reused after that; the badge key ties this entry to the work
 * order count kept by BadgeManager.
 */
val orderItem by lazy {
    FunctionItem(
        ORDER, 19,
        R.drawable.ic_work_order_active, R.drawable.ic_work_order_normal,
        R.string.work_order_function, BadgeManager.WorkOrderCount.key
    )
}

val backLogItem by lazy {
    FunctionItem(
        BACKLOG, 24,
        R.drawable.ic_work_dispatch_active, R.drawable.ic_work_dispatch_normal,
        R.string.work_backlog_function, BadgeManager.WorkDispatchCount.key
    )
}

val noticeItem by lazy {
    FunctionItem(
        NOTICE, 26,
        R.drawable.ic_work_message_active, R.drawable.ic_work_message_normal,
        R.string.work_notice_function, BadgeManager.NoticeCount.key
    )
}

/**
 * Zero for both drawables gives this entry no icons, and the empty badge key gives it no badge.
 */
val signInItem by lazy { FunctionItem(SIGN_IN, 28, 0, 0, R.string.work_signin_function, "") }

val knowledgeItem by lazy {
    FunctionItem(
        KNOWLEDGE, 29,
        R.drawable.ic_work_book_active, R.drawable.ic_work_book_normal,
        R.string.work_knowledge_function, ""
    )
}

val fileItem by lazy {
    FunctionItem(
        FILE, 30,
        R.drawable.ic_work_file_active, R.drawable.ic_work_file_normal,
        R.string.work_file_function, ""
    )
}

/**
 * Shares the number and both icons with fileItem. Its SHARED_DISK id sends it to the shared-disk
 * route instead of the file route in respond.
 */
val sharedDiskItem by lazy {
    FunctionItem(
        SHARED_DISK, 30,
        R.drawable.ic_work_file_active, R.drawable.ic_work_file_normal,
        R.string.netdisk_shared_title, ""
    )
}

/**
 * Uses the same second argument, 30, as fileItem and sharedDiskItem, and has no icons.
 */
val contactItem by lazy { FunctionItem(CONTACT, 30, 0, 0, R.string.work_contact_function, "") }

val newBieItem by lazy {
    FunctionItem(
        NEWBIE, 21, R.drawable.ic_work_newbie_active,
        R.drawable.ic_work_newbie_normal, R.string.work_newbie_function, ""
    )
}

/**
 * The id is the literal "VIP" rather than a constant, and respond has no branch for it, so passing
 * this item to respond does nothing.
 */
val vipItem by lazy {
    FunctionItem(
        "VIP", 22, R.drawable.ic_work_vip_active,
        R.drawable.ic_work_vip_normal, R.string.work_vip_function, ""
    )
}

val clueItem by lazy {
    FunctionItem(
        MY_CLUE, 23, R.drawable.ic_work_my_clue_active,
        R.drawable.ic_work_my_clue_normal, R.string.work_clue, ""
    )
}

val contentItem by lazy {
    FunctionItem(
        CONTENT_DISPATCH, 25, R.drawable.ic_work_content_dispatch_active,
        R.drawable.ic_work_content_dispatch_normal, R.string.work_content_dispatch_function, ""
    )
}

val viewItem by lazy {
    FunctionItem(
        VIEW_MANAGEMENT, 31, R.drawable.ic_work_view_manage_active,
        R.drawable.ic_work_view_manage_normal, R.string.work_view_function, ""
    )
}

val activityItem by lazy {
    FunctionItem(
        ACTIVITY_MANAGEMENT, 32, R.drawable.ic_work_activity_active,
        R.drawable.ic_work_activity_normal, R.string.work_activity_function, ""
    )
}

val productItem by lazy {
    FunctionItem(
        PRODUCT_MANAGEMENT, 33, R.drawable.ic_work_product_manage_active,
        R.drawable.ic_work_product_manage_normal, R.string.work_product_function, ""
    )
}

val historyItem by lazy {
    FunctionItem(
        VIEW_HISTORY, 35, R.drawable.ic_work_view_history_active,
        R.drawable.ic_work_view_history_normal, R.string.work_history_function, ""
    )
}

val dataItem by lazy {
    FunctionItem(
        DATA_OVERVIEW, 36, R.drawable.ic_work_data_overview_active,
        R.drawable.ic_work_data_overview_normal, R.string.work_data_function, ""
    )
}


/**
 * The label resource name is spelled "vistor" in the resources and must be referenced as it
 * stands.
 */
val visitorItem by lazy {
    FunctionItem(
        VISITOR_LIST, 37, R.drawable.ic_work_visitor_list_active,
        R.drawable.ic_work_visitor_list_normal, R.string.work_vistor_function, ""
    )
}

val dispatchItem by lazy {
    FunctionItem(
        DISPATCH_TRACK, 38, R.drawable.ic_work_dispatch_track_active,
        R.drawable.ic_work_dispatch_track_normal, R.string.work_dispatch_function, ""
    )
}

/**
 * Has the same second argument, 38, as dispatchItem.
 */
val radarItem by lazy {
    FunctionItem(
        FISSION_RADAR, 38, R.drawable.ic_work_fission_active,
        R.drawable.ic_work_fission_normal, R.string.work_radar_function, ""
    )
}

val posterItem by lazy {
    FunctionItem(
        MARKETING_POSTER, 40, R.drawable.ic_work_marketing_poster_active,
        R.drawable.ic_work_marketing_poster_normal, R.string.work_poster_function, ""
    )
}

/**
 * Its id sends it to the EXCLUSIVE_POSTER branch, which makes the network request before
 * navigating.
 */
val exclusivePosterItem by lazy {
    FunctionItem(
        EXCLUSIVE_POSTER, 42, R.drawable.ic_work_exclusive_poster_active,
        R.drawable.ic_work_exclusive_poster_normal, R.string.work_exclusive_poster_function, ""
    )
}

val teamItem by lazy {
    FunctionItem(
        VIRTUAL_TEAM, 41, R.drawable.ic_work_team_active,
        R.drawable.ic_work_team_normal, R.string.work_team_function, ""
    )
}

/**
 * Opens MoreActivity when passed to respond.
 */
val moreItem by lazy {
    FunctionItem(
        MORE, 43, R.drawable.ic_work_more_active,
        R.drawable.ic_work_more_normal, R.string.work_more_function, ""
    )
}

val transmitItem by lazy {
    FunctionItem(
        TRANSMIT, 44, R.drawable.ic_work_transmit_active,
        R.drawable.ic_work_transmit_normal, R.string.work_transmit_function, ""
    )
}

/**
 * Dispatches on data.id only, and ids with no branch fall through silently. worker may be null.
 * Only the EXCLUSIVE_POSTER and SHARED_DISK branches read it, and both fall back to empty strings
 * or false when it is null. Every branch that reads the session with !! throws a
 * NullPointerException when there is no current session.
 */
fun respond(context: Context, data: FunctionItem, worker: Worker?) {
    when (data.id) {
        ORDER -> {
            // The same OrderActivity serves ORDER and BACKLOG. The "orderGroup" extra (GRAB here,
            // DISPATCH below) selects which orders it shows.
            context.startActivity<OrderActivity>("orderGroup" to OrderGroup.GRAB.value)
            StatisticsManager.onEvent("click", "work_order")
        }
        BACKLOG -> {
            context.startActivity<OrderActivity>("orderGroup" to OrderGroup.DISPATCH.value)
            StatisticsManager.onEvent("click", "work_backlog")
        }
        NOTICE -> {
            // Navigation goes through ARouter by path string, so the path must match the route
            // registered for the notice screen.
            ARouter.getInstance().build("/finowork/noticeActivity").navigation(context)
            StatisticsManager.onEvent("click", "work_notify")
        }
        SIGN_IN -> {
            // Arguments are the mini program id, the page path and the query string. The user id
            // is appended raw, so for user "u1" the query is "fcid=u1".
            startApplet(
                context,
                "adviser_zone",
                "/pages/check-in/check-in",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_sign")
        }
        KNOWLEDGE -> {
            startApplet(
                context,
                "adviser_zone",
                "/pages/knowledge/knowledge",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_knowledge")
        }

        CONTACT -> {
            // The screen title is passed as a literal string rather than a string resource.
            FragmentContainerActivity.startRoute(context, "/finocontacts/contactsFragment", "通讯录")
            StatisticsManager.onEvent("click", "work_contacts")
        }
        NEWBIE -> {
            // Joins the trimmed API URL and a fixed static path with a single slash.
            WebViewActivity.start(
                context, "${ServiceFactory.getInstance().options.apiURLTrimmed}/statics/swan-beginners-guide/index.html"
            )
            StatisticsManager.onEvent("click", "work_guide")
        }
        // This branch records no statistics event, unlike its neighbours.
        MY_CLUE -> {
            startApplet(
                context, "adviser_zone", "/pages/clue/clue",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
        }
        CONTENT_DISPATCH -> {
            startApplet(
                context, "adviser_zone", "/pages/distribution/distribution",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_content_delivery")
        }
        VIEW_MANAGEMENT -> {
            startApplet(
                context, "adviser_zone", "/pages/tweet/tweet",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_view")
        }
        ACTIVITY_MANAGEMENT -> {
            startApplet(
                context, "adviser_zone", "/pages/activity/activity",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_activity")
        }
        PRODUCT_MANAGEMENT -> {
            startApplet(
                context, "adviser_zone", "/pages/product/product",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_studio_product")
        }

        VIEW_HISTORY -> {
            startApplet(
                context, "adviser_zone", "/pages/history/history",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_history")
        }
        DATA_OVERVIEW -> {
            startApplet(
                context, "adviser_zone", "/pages/data-view/data-view",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_overview")
        }
        VISITOR_LIST -> {
            startApplet(
                context, "adviser_zone", "/pages/visitor/visitor",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_vistorlist")
        }
        DISPATCH_TRACK -> {
            startApplet(
                context, "adviser_zone", "/pages/track/track",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_tracking")
        }
        FISSION_RADAR -> {
            startApplet(
                context, "adviser_zone", "/pages/fission/fission",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_clue_fissionradar")
        }
        MARKETING_POSTER -> {
            ARouter.getInstance().build("/finocustomerservice/posterActivity").navigation(context)
            StatisticsManager.onEvent("click", "work_poster")
        }
        EXCLUSIVE_POSTER -> {
            // The share id is generated before the request so that the success path and the error
            // path pass the same id to the poster screen.
            val shareId = UUID.randomUUID().toString()
            // A safe call, unlike the !! in other branches, so a missing session sends a null
            // staffId into the JSON instead of throwing.
            val staffId = ServiceFactory.getInstance().sessionManager.getCurrentSession()?.myUserId
            // Builds "type=VIEW_MICRO_WEB&value=" followed by the URL-encoded JSON of the three
            // fields. Encoding turns the braces and quotes of the JSON into percent escapes such
            // as %7B and %22, so the whole JSON travels as one query value.
            val value = "type=VIEW_MICRO_WEB&value=${URLEncoder.encode(
                toJson(
                    mapOf(
                        "staffId" to staffId, "shareId" to shareId, "shareViewName" to "EXCLUSIVE"
                    )
                ), "utf-8"
            )}"
            // The sense id request carries the encoded string. Navigation only happens inside one
            // of the two subscribe callbacks, so nothing opens until the call finishes or fails.
            apiService.getWechatSenseId(SenseIdReq(value))
                .asyncIO()
                .subscribe({ senseId ->
                    val url = RetrofitUtil.apiHost() +
                            "wechat-service/wxa/qrcode/share?type=SWAN_IM&senseId=${senseId.senseId}&path=pages/login/index"
                    // Takes the first role, or an empty string when the worker, its roles or the
                    // roles list is missing or empty.
                    val role = worker?.roles?.let { if (it.isEmpty()) "" else it[0] } ?: ""
                    // Opens the poster screen with the worker's details as extras, fixed as not
                    // editable and with an empty word. A null worker leaves every text extra
                    // empty.
                    ARouter.getInstance().build("/finocustomerservice/sharePosterActivity")
                        .withInt("EXTRA_POSTER_TYPE_ID", 3)
                        .withString("EXTRA_NAME", worker?.name ?: "")
                        .withString("EXTRA_ROLE", role)
                        .withString("EXTRA_WORD", "")
                        .withString("EXTRA_DEPARTMENT", worker?.department ?: "")
                        .withString("EXTRA_URL", url)
                        .withString("EXTRA_COMPANY", worker?.company?.name ?: "")
                        .withString("EXTRA_PHONE", worker?.phone ?: "")
                        .withBoolean("EXTRA_IS_EDITABLE", false)
                        .withString("EXTRA_SHARE_ID", shareId)
                        .navigation(context)
                }, {
                    // Without a sense id the poster is still shown, just without the QR code URL
                    val role = worker?.roles?.let { if (it.isEmpty()) "" else it[0] } ?: ""
                    ARouter.getInstance().build("/finocustomerservice/sharePosterActivity")
                        .withInt("EXTRA_POSTER_TYPE_ID", 3)
                        .withString("EXTRA_NAME", worker?.name ?: "")
                        .withString("EXTRA_ROLE", role)
                        .withString("EXTRA_WORD", "")
                        .withString("EXTRA_DEPARTMENT", worker?.department ?: "")
                        .withString("EXTRA_URL", "")
                        .withString("EXTRA_COMPANY", worker?.company?.name ?: "")
                        .withString("EXTRA_PHONE", worker?.phone ?: "")
                        .withBoolean("EXTRA_IS_EDITABLE", false)
                        .withString("EXTRA_SHARE_ID", shareId)
                        .navigation(context)
                })
        }
        // Opens the same "/pages/tweet/tweet" page as VIEW_MANAGEMENT and records no statistics
        // event.
        VIRTUAL_TEAM -> {
            startApplet(
                context, "adviser_zone", "/pages/tweet/tweet",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
        }
        MORE -> {
            // Starts MoreActivity with no extras.
            context.startActivity<MoreActivity>()
            StatisticsManager.onEvent("click", "discover_shortcut_more")
        }
        TRANSMIT -> {
            startApplet(
                context, "adviser_zone", "/pages/forward/forward",
                "fcid=${ServiceFactory.getInstance().sessionManager.getCurrentSession()!!.myUserId}"
            )
            StatisticsManager.onEvent("click", "work_forward_assistant")
        }
        FILE -> {
            // The licence feature decides the outcome. When isNetDisk() is false, tapping the
            // entry opens nothing and logs nothing.
            val feature = FinoChatSDKCoreClient.getInstance().finoLicenseService().feature
            if (feature.isNetDisk()) {
                ARouter.getInstance().build("/finonetdisk/space").navigation(context)
                StatisticsManager.onEvent("click", "work_filedisk")
            }
        }
        // A null worker (not loaded yet) or an empty permissionRoles list gives false, and the
        // screen still opens with that flag.
        SHARED_DISK -> {
            // Shared disk access is granted if any of the worker's roles has a positive permission
            val hasPermission = worker?.permissionRoles.orEmpty().map { it.shareNetdiskPermission > 0 }.any { it }
            // For permission values [0, 2], the map gives [false, true] and any gives true, while
            // [0, 0] gives false. The route always gets hasCustomer false and an empty roomId
            // alongside the computed flag.
            ARouter.getInstance().build("/finonetdisk/sharedDisk")
                .withBoolean("sharedDiskPermission", hasPermission)
                .withBoolean("hasCustomer", false)
                .withString("roomId", "")
                .navigation(context)
        }
    }
}
