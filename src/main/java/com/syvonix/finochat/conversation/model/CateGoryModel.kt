/*
 * Carries a category name and passes 2 to the BaseModel constructor.
 */
package com.syvonix.finochat.conversation.model

data class CateGoryModel(val name: String) : BaseModel(2)
