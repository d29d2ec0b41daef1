package com.syvonix.finochat.model.forward

import android.os.Parcel
import android.os.Parcelable

/** What is forwarded, and where to: one room, or lists of rooms and people. */
abstract class BaseForwardModel : Parcelable {
    var contacts: ArrayList<String>? = null
    var rooms: ArrayList<String>? = null
    var room: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(contacts)
        parcel.writeStringList(rooms)
        parcel.writeString(room)
    }

    override fun describeContents() = 0
}

/** A plain text to send as a text message. */
class ForwardText(val text: String) : BaseForwardModel() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ForwardText> {
            override fun createFromParcel(parcel: Parcel): ForwardText {
                val contacts = parcel.createStringArrayList()
                val rooms = parcel.createStringArrayList()
                val room = parcel.readString()
                return ForwardText(parcel.readString() ?: "").also { it.contacts = contacts; it.rooms = rooms; it.room = room }
            }

            override fun newArray(size: Int): Array<ForwardText?> = arrayOfNulls(size)
        }
    }
}

/** A message's content (JSON, or a whole event's, or an array of contents), sent again as it is; text: a note to go with it. */
class ForwardContent(val content: String, val text: String) : BaseForwardModel() {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(content)
        parcel.writeString(text)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ForwardContent> {
            override fun createFromParcel(parcel: Parcel): ForwardContent {
                val contacts = parcel.createStringArrayList()
                val rooms = parcel.createStringArrayList()
                val room = parcel.readString()
                return ForwardContent(parcel.readString() ?: "", parcel.readString() ?: "")
                    .also { it.contacts = contacts; it.rooms = rooms; it.room = room }
            }

            override fun newArray(size: Int): Array<ForwardContent?> = arrayOfNulls(size)
        }
    }
}
