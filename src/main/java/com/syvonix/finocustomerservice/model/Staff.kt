package com.syvonix.finocustomerservice.model

import android.os.Parcel
import android.os.Parcelable

/** A staff member as the order API describes them. */
data class Worker(
        val name: String?,
        val department: String?,
        val phone: String?,
        val roles: List<String>?,
        val company: Company?,
        val permissionRoles: List<PermissionRole> = emptyList(),
        val position: String? = null,
        val wechat: String? = null,
        val jobNo: String? = null,
        val hotline: String? = null,
        /** Whether the staff may take orders at all (absent: may), and whether they take them now. */
        val power: Boolean? = null,
        val online: Boolean? = null,
        /** The certificates shown on the staff's card. */
        val certs: List<Cert>? = null
)

data class Company(val name: String?)

data class PermissionRole(val shareNetdiskPermission: Int)

/** Whether the staff takes orders now. */
data class OnlineReq(val online: Boolean)

/** Posted on the RxBus once the server took the staff's new order-taking status. */
data class OnlineEvent(val online: Boolean)

/** A change to the staff's card: only the fields given (non-null) change. */
data class Profile(
        val name: String? = null,
        val wechat: String? = null,
        val phone: String? = null,
        val section: String? = null,
        val position: String? = null,
        val jobNo: String? = null,
        val hotline: String? = null
)

/** The certificates shown on the staff's card. */
data class UpdateSmartCardReq(val certIds: List<String>)

/** A professional certificate: its type is "bank", "insurance" or "stock". */
data class Cert(val certId: String, val type: String?, val name: String) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(certId)
        parcel.writeString(type)
        parcel.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Cert> {
        override fun createFromParcel(parcel: Parcel): Cert = Cert(parcel.readString()!!, parcel.readString(), parcel.readString()!!)

        override fun newArray(size: Int): Array<Cert?> = arrayOfNulls(size)
    }
}

/** One order in an order list. */
data class Order(val orderId: String, val customer: String, val title: String, val group: String)
