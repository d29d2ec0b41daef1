/*
 * Holds the product model and moves it between Android components by flattening it into a Parcel
 * and rebuilding it. writeToParcel writes the fields in declaration order, and
 * CREATOR.createFromParcel reads them back in exactly that order. A nullable number or nested term
 * is preceded by an int flag, 1 when present and 0 when absent, and the reader checks that flag
 * before reading the value. Any field added, removed or reordered must change both methods the
 * same way, or every later read takes the wrong bytes.
 */
package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

data class Product(
    val id: String,
    val type: String,
    val name: String,
    val from: String,
    val code: String,
    val incomeType: String?,
    val incomeIndex: Double?,
    val productTerm: DepositTerm?,
    val tags: MutableList<String>?,
    val depositInterestRate: Double?,
    val depositTerm: DepositTerm?,
    val purchaseAmount: Double?,
    val loanAmount: Double?,
    val loanRates: Double?,
    val loanTerm: LoanTerm?,
    val condition: String?,
    val advantage: String?,
    val view: List<FundProduct>?
) : Parcelable {
    /**
     * Android looks up a static field called CREATOR when unparcelling, so the companion object
     * must keep this name.
     */
    companion object CREATOR : Parcelable.Creator<Product> {
        override fun createFromParcel(parcel: Parcel): Product {
            // Each argument is read in the same order writeToParcel writes it, and a flag of 0
            // turns into null without reading the value.
            return Product(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) DepositTerm.createFromParcel(parcel) else null,
                parcel.createStringArrayList(),
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) DepositTerm.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) LoanTerm.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    // The fund count is read only after a flag of 1, matching the flag, size and
                    // funds sequence that writeToParcel writes.
                    val size: Int = parcel.readInt()
                    val products = arrayListOf<FundProduct>()
                    for (i in 0 until size) {
                        products.add(FundProduct.createFromParcel(parcel))
                    }
                    products
                } else {
                    null
                },
            )
        }

        /**
         * Gives the framework an array of the requested size, with every slot null until it is
         * filled.
         */
        override fun newArray(size: Int): Array<Product?> {
            return arrayOfNulls(size)
        }
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested terms and funds write into this same parcel with flags 0, and the reader rebuilds
     * them by calling their creators directly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(from)
        parcel.writeString(code)
        parcel.writeString(incomeType)
        // For example, a null incomeIndex writes only 0, while 2.5 writes 1 and then 2.5.
        if (incomeIndex != null) {
            parcel.writeInt(1)
            parcel.writeDouble(incomeIndex)
        } else {
            parcel.writeInt(0)
        }
        if (productTerm != null) {
            parcel.writeInt(1)
            productTerm.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeStringList stores its own length, or -1 for null, which createStringArrayList reads
        // back, so tags needs no separate flag.
        parcel.writeStringList(tags)
        if (depositInterestRate != null) {
            parcel.writeInt(1)
            parcel.writeDouble(depositInterestRate)
        } else {
            parcel.writeInt(0)
        }
        if (depositTerm != null) {
            parcel.writeInt(1)
            depositTerm.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (purchaseAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(purchaseAmount)
        } else {
            parcel.writeInt(0)
        }
        if (loanAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(loanAmount)
        } else {
            parcel.writeInt(0)
        }
        if (loanRates != null) {
            parcel.writeInt(1)
            parcel.writeDouble(loanRates)
        } else {
            parcel.writeInt(0)
        }
        if (loanTerm != null) {
            parcel.writeInt(1)
            loanTerm.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // writeString handles null itself, so condition and advantage need no flag.
        parcel.writeString(condition)
        parcel.writeString(advantage)
        // Two funds are written as 1, 2, fund, fund, while a null view writes a single 0.
        view?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            it.forEach { fund ->
                fund.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }
}
