package com.syvonix.finochat.finocontacts.contact.forward.model

import android.view.View
import androidx.annotation.StringRes

/** A fixed row of the forward screen: its title, whether a divider follows, what a tap does. */
open class ItemModel(@StringRes val title: Int, var divider: Boolean, val listener: View.OnClickListener?)

/** A row that opens another way to pick where to forward. */
class FunctionItem(@StringRes title: Int, divider: Boolean, listener: View.OnClickListener?) : ItemModel(title, divider, listener)

/** A gap between rows. */
class DividerItem : ItemModel(0, false, null)

/** The heading above the rooms. */
class HeaderItem
