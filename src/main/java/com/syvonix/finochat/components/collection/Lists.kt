package com.syvonix.finochat.components.collection

/** Adds item unless list already holds it. */
fun <T> addUnique(list: MutableList<T>, item: T) {
    if (!list.contains(item)) {
        list.add(item)
    }
}
