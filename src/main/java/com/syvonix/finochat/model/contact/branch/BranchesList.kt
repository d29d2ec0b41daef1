package com.syvonix.finochat.model.contact.branch

import com.syvonix.finochat.model.db.Organization
import com.syvonix.finochat.model.db.OrganizationUser

/** One level of an organisation: its branches and members; sortBy "rank" lists members by rank. */
class BranchesList {
    var users = ArrayList<OrganizationUser>()
    var branches = ArrayList<Organization>()
    var sortBy: String? = null

    /** How many rows the level has. */
    val count: Int
        get() = users.size + branches.size
}
