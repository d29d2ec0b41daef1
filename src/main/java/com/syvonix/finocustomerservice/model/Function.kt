package com.syvonix.finocustomerservice.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One workbench entry: its id (what respond() switches on), its function code, its icons (active,
 * normal), its title and the BadgeManager key of its badge ("" for none).
 */
class FunctionItem(
        val id: String,
        val code: Int,
        @DrawableRes val activeIcon: Int,
        @DrawableRes val normalIcon: Int,
        @StringRes val title: Int,
        val badgeKey: String
)

/** The badges the workbench shows counts on. */
enum class BadgeManager(val key: String) {
    WorkOrderCount("work_order_count"),
    WorkDispatchCount("work_dispatch_count"),
    NoticeCount("notice_count")
}

/** Which orders an order list shows: the ones to grab, or the ones dispatched to the staff. */
enum class OrderGroup(val value: String) {
    GRAB("GRAB"),
    DISPATCH("DISPATCH")
}
