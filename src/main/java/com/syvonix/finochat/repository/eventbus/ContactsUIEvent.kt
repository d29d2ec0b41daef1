package com.syvonix.finochat.repository.eventbus

/** The contacts changed: lists showing them reload when refresh is true. */
class ContactsUIEvent(val refresh: Boolean)
