/*
 * Wraps one IChatRoomManager.CustomSummary and passes 3 to the BaseModel constructor.
 */
package com.syvonix.finochat.conversation.model

import com.syvonix.finochat.sdk.IChatRoomManager

data class CustomSummaryModel(val customSummary: IChatRoomManager.CustomSummary) : BaseModel(3)
