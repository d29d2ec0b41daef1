/*
 * Orders certificates by type string, keeping each type together for the sticky headers.
 */
package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.model.Cert

internal class CertSortComparator : Comparator<Cert> {
    override fun compare(a: Cert, b: Cert): Int {
        return compareValues(a.type, b.type)
    }

}
