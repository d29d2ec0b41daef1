/*
 * A tagged user that can travel in a Parcel or be serialized; set and list lookups match by toFcid
 * alone, so the same user under another name counts once.
 */
package com.syvonix.finochat.model.tags

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/** A user carrying a tag; equal when it is the same user. */
class TagUser(val toFcid: String?, val name: String?) : Parcelable, Serializable {

    override fun equals(other: Any?) = other is TagUser && other.toFcid == toFcid

    override fun hashCode() = toFcid?.hashCode() ?: 0

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(toFcid)
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TagUser> {
            // Arguments are read in the order writeToParcel wrote them: toFcid, then name.
            override fun createFromParcel(parcel: Parcel) = TagUser(parcel.readString(), parcel.readString())
            override fun newArray(size: Int): Array<TagUser?> = arrayOfNulls(size)
        }
    }
}
