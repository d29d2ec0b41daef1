package com.syvonix.finochat.conversation.model

/** The search box row at the top of the list. */
class SearchModel : BaseModel(4)
