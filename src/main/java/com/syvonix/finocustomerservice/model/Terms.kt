package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

/** A deposit or product term range, in days; either end may be open (null). */
data class DepositTerm(val min: Int?, val max: Int?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(min)
        parcel.writeValue(max)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DepositTerm> {
        override fun createFromParcel(parcel: Parcel): DepositTerm =
                DepositTerm(parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readValue(Int::class.java.classLoader) as Int?)

        override fun newArray(size: Int): Array<DepositTerm?> = arrayOfNulls(size)
    }
}

/** A loan term range, in days; either end may be open (null). */
data class LoanTerm(val min: Int?, val max: Int?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(min)
        parcel.writeValue(max)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LoanTerm> {
        override fun createFromParcel(parcel: Parcel): LoanTerm =
                LoanTerm(parcel.readValue(Int::class.java.classLoader) as Int?, parcel.readValue(Int::class.java.classLoader) as Int?)

        override fun newArray(size: Int): Array<LoanTerm?> = arrayOfNulls(size)
    }
}

/** One figure a fund product shows, in slot index (1 rate, 2 term, 3 amount): its title and value. */
data class FundProduct(val index: Int, val key: String?, val value: String?) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(index)
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FundProduct> {
        override fun createFromParcel(parcel: Parcel): FundProduct = FundProduct(parcel.readInt(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<FundProduct?> = arrayOfNulls(size)
    }
}
