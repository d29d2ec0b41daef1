package com.syvonix.finochatmessage.model.groupInvitation

/** The people a group invites through the backend. */
class GroupInvitationReq(val invitees: List<String>)
