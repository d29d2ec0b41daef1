/*
 * Parcelable row of a string value, a double ratio and an int align, written and read back field
 * by field.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Item(
    val value: String,
    val ratio: Double,
    val align: Int
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Item> {
        /**
         * Reads in writeToParcel's order (string, double, int); a null string fails the !!
         * assertion.
         */
        override fun createFromParcel(parcel: Parcel): Item {
            return Item(
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<Item?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeDouble(ratio)
        parcel.writeInt(align)
    }

    override fun describeContents(): Int {
        return 0
    }

}
