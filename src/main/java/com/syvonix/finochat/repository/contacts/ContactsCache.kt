package com.syvonix.finochat.repository.contacts

import com.syvonix.finochat.model.db.Friend
import java.util.concurrent.ConcurrentHashMap

/** The signed-in user's friends as last fetched, by chat id. */
object ContactsCache {
    private val friends = ConcurrentHashMap<String, Friend>()

    fun get(fcid: String): Friend? = friends[fcid]

    fun replace(list: List<Friend>) {
        friends.clear()
        list.forEach { friend -> friend.toFcid?.let { friends[it] = friend } }
    }
}
