package com.syvonix.finochat.sdk

/**
 * Rows the host app puts into the conversation list beside the rooms.
 */
interface IChatRoomManager {
    /** One such row: its title, its line of text and when it last changed. */
    class CustomSummary(val title: String, val content: String?, val timestamp: Long)
}
