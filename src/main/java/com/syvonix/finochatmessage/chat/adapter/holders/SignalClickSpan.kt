/*
 * Makes a room signal in a text message tappable. The room id comes from the signal's value, and
 * the current session decides where to go. A room it can enter opens the room screen through
 * ARouter with FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing one in the task are closed.
 * Any other room opens the channel introduction screen with the room id, the inviter taken from an
 * object value, and the QR-code flag set to true.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.content.Intent
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.gson.asString
import com.syvonix.finochat.repository.matrix.canEnterRoom
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.rest.model.message.Signal

class SignalClickSpan(private val signal: Signal, private val holder: TextMessageViewHolder, content: Spannable): ClickableSpan() {
    override fun onClick(widget: View) {
        val value = signal.`val`
        // The value may be a JSON object or a plain element, and jsonObject is null for the
        // latter.
        val jsonObject = if (value != null && value.isJsonObject) value.asJsonObject else null
        // The room id is read from the "roomId" field of an object value, otherwise from the value
        // itself as a string; a signal with neither opens nothing.
        val roomId = asString(jsonObject?.get("roomId")) ?: asString(value) ?: return
        val session = ServiceFactory.getInstance().sessionManager.getCurrentSession()
        if (session.canEnterRoom(roomId)) {
            ARouter.getInstance().build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(holder.mContext)
        } else {
            val inviter = asString(jsonObject?.get("inviter"))
            ARouter.getInstance().build("/finoroom/channelIntroductionActivity")
                .withString("roomId", roomId)
                .withString("inviteUserId", inviter)
                .withBoolean("isQrCode", true)
                .navigation()
        }
    }
}
