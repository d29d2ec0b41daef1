/*
 * Stamps one organization type on every branch of a loaded list; loadByIdAndType runs it in
 * doOnNext with the type it requested.
 */
package com.syvonix.finochat.finocontacts.contact.organization.view

import com.syvonix.finochat.model.contact.branch.BranchesList
import io.reactivex.functions.Consumer

internal class OrganizationTypeSetter(private val type: String) : Consumer<BranchesList> {

    override fun accept(branchesList: BranchesList) {
        for (branch in branchesList.branches) {
            branch.type = type
        }
    }
}
