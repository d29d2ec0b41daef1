/*
 * Holds a room's announcement (its topic) for a screen as LiveData, and publishes or clears it.
 * loadRoom must run first: it sets the lateinit room and send service, and every other method
 * except getTopicStatus and postFailure reads the room. loadRoom works out editable and archived
 * from three things: admin rights, the latest topic event and the room's archive flag.
 * publishNotice and clearTopic both go through publishTopic, which updates the room topic and,
 * after a successful non-empty publish, also sends a chat message that mentions everyone. Each
 * outcome reaches observers through result as a success flag plus a string resource id.
 */
package com.syvonix.finochatmessage.announcement

import android.annotation.SuppressLint
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.syvonix.finochat.repository.matrix.RoomSummaryUtils
import com.syvonix.finochat.repository.matrix.RoomUtils
import com.syvonix.finochat.repository.matrix.getRoomType
import com.syvonix.finochat.repository.message.MessageSendService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochatmessage.R
import com.google.gson.JsonPrimitive
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.rest.callback.ApiCallback
import org.matrix.androidsdk.rest.model.MatrixError
import org.matrix.androidsdk.rest.model.message.Signal

class AnnouncementViewModel : ViewModel() {

    val editable = MutableLiveData<Boolean>()
    val permission = MutableLiveData<Boolean>()
    val topicSender = MutableLiveData<String>()
    val timestamp = MutableLiveData<String>()
    val topic = MutableLiveData<String>()
    val archived = MutableLiveData<Boolean>()
    /**
     * The first value is the success flag and the second is the string resource to show; postValue
     * lets the network callbacks write it from any thread.
     */
    val result = MutableLiveData<Pair<Boolean, Int>>()
    /**
     * Assigned only in loadRoom; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mRoom: Room
    private lateinit var messageSendService: MessageSendService

    @SuppressLint("CheckResult")
    fun loadRoom(roomId: String) {
        // The !! throws a NullPointerException when there is no current session.
        mRoom = ServiceFactory.getInstance().sessionManager.currentSession!!.dataHandler.getRoom(roomId)
        messageSendService = MessageSendService(ServiceFactory.getInstance().sessionManager.currentSession!!, mRoom)
        val event = RoomUtils.getLatestTopicEvent(mRoom)
        val isAdmin =
            RoomUtils.isAdmin(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, mRoom)
        // Non-admins can never edit, and archived is not touched on this path.
        if (!isAdmin) {
            editable.value = false
            topic.value = RoomUtils.getRoomTopic(mRoom)
        } else {
            if (event != null) {
                topic.value = RoomUtils.getRoomTopic(mRoom)
                // An admin with a non-empty existing topic gets a read-only, archived view; for
                // example, topic "Hello" gives editable false and archived true.
                if (!topic.value.isNullOrEmpty()) {
                    editable.value = false
                    archived.value = true
                } else {
                    // A topic event exists but the topic is now empty, so editability follows the
                    // room's archive flag.
                    if (!mRoom.state.archive) {
                        editable.value = true
                        archived.value = false
                    } else {
                        editable.value = false
                        archived.value = true
                    }
                }
            } else {
                // No topic event has ever been sent, so the admin starts from an empty, editable
                // topic.
                editable.value = true
                topic.value = ""
            }
        }
        // Sender and timestamp are filled only when a topic event exists.
        event?.let {
            topicSender.value = RoomUtils.getUserDisplayName(it.sender, mRoom.state)
            timestamp.value =
                RoomSummaryUtils.getFormattedTimestamp(ServiceFactory.getInstance().sessionManager.getApplicationContext(),
                    it)
        }
    }

    fun getRoomType(): String {
        return mRoom.getRoomType()
    }

    fun publishNotice(notice: String) {
        // The raw notice is passed along separately so that publishTopic can build the chat
        // message and decide between clear and publish.
        val topic = RoomUtils.getRoomTopicToSet(mRoom, notice)
        publishTopic(notice, topic)
    }

    fun clearTopic() {
        val clearTopic = RoomUtils.getRoomTopicToSet(mRoom, "")
        publishTopic("", clearTopic)
    }

    fun isAdmin(): Boolean {
        return RoomUtils.isAdmin(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId, mRoom)
    }

    fun isTopicEmpty(): Boolean {
        return TextUtils.isEmpty(topic.value)
    }

    fun isRoomArchived(): Boolean {
        return mRoom.state.archive
    }

    fun postFailure(isClear: Boolean) {
        result.postValue(false to (if (isClear) R.string.clear_failed else R.string.publish_failed))
    }

    private fun publishTopic(content: String, topic: String) {
        mRoom.updateTopic(topic, object : ApiCallback<Void> {
            // Worked out once, when the callback is built; empty content means this call is a
            // clear.
            val isClear = TextUtils.isEmpty(content)
            override fun onSuccess(info: Void?) {
                if (isClear) {
                    result.postValue(true to R.string.clear_succeed)
                } else {
                    val at = "@" + ServiceFactory.getInstance().sessionManager.getApplicationContext()
                        .getString(R.string.at_all)
                    // The body always ends with the mention text, so the mention range below
                    // closes at body.lastIndex.
                    val body = mRoom.getRoomType() + "公告\n" + content + "\n$at"
                    // lastIndexOf finds the trailing mention even if the content has the same
                    // text. For example, a 20-character body ending in a 4-character mention gives
                    // the range 16 to 19.
                    messageSendService.sendTextMessage(body = body, mentions = listOf(
                        Signal(
                            "@",
                            JsonPrimitive("@all"),
                            body.lastIndexOf(at),
                            body.lastIndex
                        )
                    ))
                    // Success is posted right after the send call returns; the message send's own
                    // outcome is not observed here.
                    result.postValue(true to R.string.publish_succeed)
                }
            }

            override fun onNetworkError(e: Exception?) {
                postFailure(isClear)
            }

            override fun onMatrixError(e: MatrixError?) {
                postFailure(isClear)
            }

            override fun onUnexpectedError(e: Exception?) {
                postFailure(isClear)
            }

        })
    }

    // 0: unchanged, 1: changed, 2: cleared
    fun getTopicStatus(topicText: String?): Int {
        // Null or blank input becomes "", so whitespace-only text counts as clearing.
        val newTopic: String = if (topicText.isNullOrBlank()) "" else topicText
        val oldTopic: String? = topic.value
        return when {
            // For example, old "A" and new "A" give 0, and old "A" and new "  " give 2. An old
            // value of null with a new value of "" is not equal, so it gives 2.
            oldTopic == newTopic -> 0
            newTopic.isBlank() -> 2
            else -> 1
        }
    }
}
