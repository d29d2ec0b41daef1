package com.syvonix.finochatmessage.detail.model

import androidx.annotation.DrawableRes

/** One cell of a room's detail menu grid. */
class RoomMenu(val title: String, @DrawableRes val icon: Int, val onClick: () -> Unit)
