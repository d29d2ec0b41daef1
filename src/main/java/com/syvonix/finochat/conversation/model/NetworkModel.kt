/*
 * Holds an info string and passes 1 to the BaseModel constructor.
 */
package com.syvonix.finochat.conversation.model

data class NetworkModel(val info:String) : BaseModel(1)
