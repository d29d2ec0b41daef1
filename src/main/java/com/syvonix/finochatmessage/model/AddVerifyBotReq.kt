/*
 * A request body carrying only a room id.
 */
package com.syvonix.finochatmessage.model

class AddVerifyBotReq(val roomId: String)
