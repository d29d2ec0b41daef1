package com.syvonix.finocustomerservice.mine

import com.syvonix.finocustomerservice.model.Cert

internal class CertSortComparator : Comparator<Cert> {
    override fun compare(o: Cert, o1: Cert): Int {
        // Compares type strings lexicographically, and null sorts first. sortedWith is stable, so
        // server order is kept within a type.
        return compareValues(o.type, o1.type)
    }

}
