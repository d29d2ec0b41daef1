package com.syvonix.finochat.conversation.model

/**
 * A row of the conversation list; type picks the row's holder (see ViewHolderFactory).
 */
open class BaseModel(val type: Int)
