/*
 * Base class for person-profile screens. The companion start() checks the user id, works out a
 * display name and opens either FriendInfoActivity or BotInfoActivity. Subclasses get
 * intent-backed fields, the current Matrix session, and helpers for the avatar, the send-message
 * button, its loading state and friend invitations. The options menu builds a bottom sheet from
 * friendship, config flags and plugin items, then routes each pick to deletion, business-card
 * forwarding, a complaint web page or the plugin listener. Network calls are bound to the activity
 * lifecycle and report their results with toasts.
 */
package com.syvonix.finochat.finocontacts.contact.relationship.profile.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.finocontacts.R
import com.syvonix.finochat.finocontacts.common.api.ContactsApiProvider
import com.syvonix.finochat.model.contact.FriendDeleting
import com.syvonix.finochat.model.contact.SendInvitation
import com.syvonix.finochat.model.forward.ForwardContent
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.repository.DbService
import com.syvonix.finochat.repository.contacts.RemarkManager
import com.syvonix.finochat.repository.eventbus.ContactsUIEvent
import com.syvonix.finochat.repository.eventbus.RxBus
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.matrix.isBot
import com.syvonix.finochat.repository.matrix.isMe
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdk.IPluginManager
import com.syvonix.finochat.services.IForwardManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.SimpleBottomSheetListener
import com.syvonix.utility.views.LoadingDialog
import com.makeramen.roundedimageview.RoundedImageView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding2.view.RxView
import com.kennyc.bottomsheet.BottomSheet
import com.kennyc.bottomsheet.menu.BottomSheetMenuItem
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.rest.model.message.BusinessCardInfo
import org.matrix.androidsdk.rest.model.message.BusinessCardMessage
import retrofit2.HttpException

/**
 * The Rx subscriptions below are not kept, so the lint check is suppressed; the lifecycle
 * operators on each chain end them instead.
 */
@SuppressLint("CheckResult")
abstract class BaseInfoActivity : BaseActivity() {

    /**
     * A missing "name" extra becomes an empty string. start() always supplies a name, falling back
     * to the id's local part.
     */
    protected val peopleName by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("name") ?: ""
    }

    /**
     * The declared type is non-null but getStringExtra can return null, so first access fails if
     * the extra is absent. start() refuses blank ids before any intent is built.
     */
    protected val userId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("userId")
    }

    /**
     * NONE locking means these lazies must only be touched from one thread; here that is the main
     * thread.
     */
    protected val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    /**
     * Only read here, as the text sent with a forwarded business card; this class never assigns
     * it.
     */
    protected var remark = ""

    /**
     * Read when the object is constructed, before onCreate, so the !! fails the activity's
     * creation if no session is current.
     */
    protected val session: MXSession = ServiceFactory.getInstance().sessionManager.currentSession!!


    // abstract

    abstract fun onInvitingChanged(isInviting: Boolean)

    // method

    protected fun setRemarkDisplayName(tv: TextView) {
        // The displayed name comes from RemarkManager for this userId, not from peopleName.
        tv.text = RemarkManager.globalDisplayName(userId)
    }

    /** "Send message": R.id.send_message opens the direct room with this person. */
    protected fun offerDirectRoom(roomId: String?) {
        // The layout must contain R.id.send_message. A null roomId is passed to the route
        // unchanged.
        val sendButton = findViewById<TextView>(R.id.send_message)
        sendButton.setText(R.string.finocontacts_send_message)
        sendButton.setOnClickListener {
            ARouter.getInstance().build("/finoroom/roomActivity")
                .withString("roomId", roomId)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this)
        }
    }

    /**
     * Every error is logged, but only a SocketTimeoutException also shows a toast; other failures
     * stay silent here.
     */
    protected fun showNetworkError(t: Throwable) {
        Log.e("BaseInfoActivity", "networkException", t)
        if (t is SocketTimeoutException) {
            Toast.makeText(this, "服务连接超时", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * true disables the send button and shows the loading dialog; false reverses both. Calls
     * should come in pairs so the dialog is not left showing.
     */
    protected fun setSendingState(value: Boolean) {
        if (value) {
            findViewById<TextView>(R.id.send_message).isEnabled = false
            loadingDialog.show()
        } else {
            findViewById<TextView>(R.id.send_message).isEnabled = true
            loadingDialog.dismiss()
        }
    }

    companion object {
        /**
         * state, peopleNameFirst and roomId only reach the friend screen; the bot screen never
         * receives them.
         */
        private fun startFriendInfo(
            context: Context,
            userId: String?,
            name: String?,
            state: Long,
            peopleNameFirst: Boolean,
            roomId: String?
        ) {
            val intent = Intent(context, FriendInfoActivity::class.java)
            intent.putExtra("userId", userId)
            intent.putExtra("name", name)
            intent.putExtra("PEOPLE_NAME_FIRST", peopleNameFirst)
            intent.putExtra("roomId", roomId)
            intent.putExtra("state", state)

            context.startActivity(intent)
        }

        private fun startBotInfo(
            context: Context,
            userId: String?,
            name: String?,
            botAppId: String?
        ) {
            context.startActivity(
                Intent(context, BotInfoActivity::class.java)
                    .putExtra("userId", userId)
                    .putExtra("name", name)
                    .putExtra("botAppId", botAppId)
            )
        }

        /**
         * state defaults to -1 when the caller has none. The id check runs before any screen is
         * chosen.
         */
        fun start(
            context: Context,
            userId: String?,
            name: String?,
            state: Long = -1L,
            peopleNameFirst: Boolean = false,
            roomId: String? = null,
            botAppId: String? = null
        ) {

            // Null, empty and whitespace-only ids all stop here with a toast, and no screen opens.
            if (userId.isNullOrBlank()) {
                Toast.makeText(context, "此用户ID为空", Toast.LENGTH_SHORT).show()
                return
            }

            // Without a name, fall back to the local part of the Matrix user id
            val displayName = if (TextUtils.isEmpty(name)) {
                // For example, "@user1:host" becomes "user1". An id with neither delimiter is kept
                // whole, because both substring calls return the full string when the delimiter is
                // missing. A whitespace-only name is not empty, so it is kept as given.
                userId.substringAfter("@").substringBefore(":")
            } else {
                name ?: ""
            }

            // Bot ids get the bot screen with botAppId; every other id gets the friend screen.
            if (userId.isBot()) {
                startBotInfo(
                    context,
                    userId,
                    displayName,
                    botAppId
                )
            } else {
                startFriendInfo(
                    context,
                    userId,
                    displayName,
                    state,
                    peopleNameFirst,
                    roomId
                )
            }
        }
    }

    /**
     * Loads the image into R.id.avatar and makes taps open the full-size viewer.
     */
    protected fun loadAvatar() {
        ImageLoaders.userAvatarLoader().loadByUserId(this, userId, findViewById<RoundedImageView>(R.id.avatar))
        RxView.clicks(findViewById<RoundedImageView>(R.id.avatar))
            .compose(bindToLifecycle())
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                showAvatarViewer()
            }
    }

    protected fun sendFriendInvitation() {
        // An empty id skips the request with no feedback.
        if (userId.isEmpty()) {
            return
        }
        val accessToken = session.credentials.accessToken
        val invitation = SendInvitation(session.myUserId, userId, accessToken, peopleName)
        // The request carries our own id, the target id, the session access token and peopleName.
        // The subscription is disposed on DESTROY, and the result is handled on the main thread.
        RetrofitUtil.apiService().addFriend(invitation)
            .throttleFirst(5L, TimeUnit.SECONDS)
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // A successful invitation reports false to the subclass.
                onInvitingChanged(false)

                Toast.makeText(this, R.string.have_been_invited_as_friend, Toast.LENGTH_SHORT)
                    .show()
            }, {

                // A failure reports true, so the subclass can show the invite action again.
                onInvitingChanged(true)

                // HTTP failures show their status code, for example 403 in the message. A timeout
                // also gets the shorter toast from showNetworkError, so two toasts appear.
                val message = if (it is HttpException) {
                    "添加好友失败：${it.code()}"
                } else {
                    "添加好友失败，未知错误"
                }
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                Log.e("BaseInfoActivity", "sendInvitation", it)
                showNetworkError(it)
            })
    }

    /**
     * Private, and reached only through the confirmed "delete" sheet entry below.
     */
    private fun deleteFriend() {
        ContactsApiProvider.api().deleteFriend(FriendDeleting(userId))
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .asyncIO()
            .subscribe({
                // Only a 2xx code counts as success. It posts ContactsUIEvent(true) on RxBus and
                // closes this screen; 429 and 500 get their own messages, and any other code, such
                // as 404, is shown in a generic message.
                if (it.code() in 200..299) {
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
                    RxBus.post(ContactsUIEvent(true))
                    finish()
                } else if (it.code() == 429) {
                    Toast.makeText(this, "请求频次过高，请稍后再试", Toast.LENGTH_SHORT).show()
                } else if (it.code() == 500) {
                    Toast.makeText(this, "服务器内部异常", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, "删除好友失败：${it.code()}", Toast.LENGTH_SHORT).show()
                }
            }, {
                Log.e("BaseInfoActivity", "setFriendFunction", it)
                // Transport errors never reach the code branch above; an unknown host gets a hint
                // to check the network.
                val message = if (it is UnknownHostException) {
                    "删除好友失败，请检查网络"
                } else {
                    "删除好友失败，未知异常"
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            })
    }


    private fun showAvatarViewer() {
        // The size parameters are appended with "&", which assumes the loader's URL already has a
        // query string.
        val avatarUrl = "${ImageLoaders.userAvatarLoader().getUrl(userId)}&width=500&height=500"
        val data = MediaViewerData(
            "",
            "",
            avatarUrl,
            "",
            mAvatarUrl = userId
        )
        MediaViewerActivity.start(
            this,
            data,
            1,
            findViewById<RoundedImageView>(R.id.avatar)
        )
    }

    /* ==========================================================================================
     * More
     * ========================================================================================== */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds the "more" entry, which is handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.fc_menu_more, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The label in the delete entry and its confirmation depends on whether this is the bot
        // screen.
        val kind = if (this is BotInfoActivity) "机器人" else "好友"
        when (item.itemId) {
            R.id.more -> {
                // Friendship is a synchronous lookup of userId in the local friend table on the
                // main thread; it decides which entries appear.
                val isFriend = DbService.daoSession.friendDao.load(userId) != null
                val builder = BottomSheet.Builder(this)
                val items = ArrayList<MenuItem>()
                val otherOptionMenuItems =
                    FinoChatClient.getInstance().pluginManager().personDetailOptionMenuItems
                // Plugin menu item ids are shifted by 4 past the built-in ids
                val otherOptions = otherOptionMenuItems.map {
                    BottomSheetMenuItem(this, it.id + 4, it.name, null)
                }
                otherOptions.forEach {
                    items.add(it)
                }
                // Order in the sheet: plugin items first, then complaint (config on and friend),
                // forward card (friend or self), delete (config on and friend), and cancel last.
                if (ServiceFactory.getInstance().options.appConfig.chat.complaint && isFriend) {
                    items.add(BottomSheetMenuItem(this, 3, "投诉", null))
                }
                if (isFriend || userId.isMe()) {
                    items.add(BottomSheetMenuItem(this, 2, "转发名片", null))
                }
                if (ServiceFactory.getInstance().options.appConfig.contact.deleteFriend && isFriend) {
                    items.add(BottomSheetMenuItem(this, 1, "删除$kind", null))
                }
                items.add(BottomSheetMenuItem(this, 0, "取消", null))
                builder.setMenuItems(items)
                // Built-in entries use ids 0 to 3, and plugin ids start at 4 after the shift.
                builder.setListener(SimpleBottomSheetListener(
                    onItemSelected = { _, menuItem, _ ->
                        when (menuItem.itemId) {
                            1 -> {
                                // The delete runs only after the positive button is pressed. The
                                // button colour is set after show(), because an AlertDialog's
                                // buttons are not available before it is shown.
                                alert(Appcompat, "确认删除${kind}？") {
                                    negativeButton(R.string.cancel) { }
                                    positiveButton(R.string.confirm) {
                                        it.dismiss()
                                        deleteFriend()
                                    }
                                }.show().getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF0000"))
                            }
                            2 -> {
                                // The card holds only userId and peopleName; it is sent as JSON
                                // with remark as the second argument.
                                val customBody = BusinessCardMessage()
                                customBody.info = BusinessCardInfo().apply {
                                    user_id = userId
                                    user_name = peopleName
                                }
                                val forwardContent =
                                    ForwardContent(customBody.toJson(), remark)
                                ARouter.getInstance().navigation(IForwardManager::class.java)
                                    .sendForward(this, forwardContent)
                            }
                            3 -> {
                                // The query is filled in order with our own id, the reported
                                // userId and three empty strings.
                                val url = ServiceFactory.getInstance().options.apiURLTrimmed + "/complaint/report/h5/#/report?userId=%s&reportedUserId=%s&id=%s&name=%s&type=%s".format(
                                    session.myUserId, userId, "", "", ""
                                )
                                WebViewActivity.start(
                                    this,
                                    url
                                )

                            }
                            else -> {
                                val map = mapOf("userId" to userId)
                                // Subtracting 4 undoes the shift applied when the sheet was built,
                                // so the plugin listener gets its own id back. The title is read
                                // back from the sheet item.
                                val otherOptionMenuItem = IPluginManager.MenuItem(
                                    menuItem.itemId - 4,
                                    menuItem.title.toString(),
                                    0
                                )
                                FinoChatClient.getInstance().pluginManager()
                                    .personDetailOptionMenuSelectListener?.onMenuSelect(
                                        this,
                                        otherOptionMenuItem,
                                        map
                                    )
                            }
                        }
                    }
                ))
                builder.show()
                // Returning true marks the menu event as handled, so the superclass never sees
                // "more".
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
