package com.syvonix.finochat.repository.image.loader

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonix.finochat.repository.image.loader.interfaces.IUserAvatarLoader
import com.syvonix.finochat.sdkcommon.R
import com.syvonix.finochat.services.ServiceFactory
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.data.Room
import org.matrix.androidsdk.data.RoomSummary

/**
 * Loads the app's pictures with Glide: avatars of users and rooms, and images in messages.
 */
object ImageLoaders {
    private val avatars = UserAvatarLoader()
    private val rooms = RoomAvatarLoader()
    private val messages = ChatMsgLoader()

    @JvmStatic
    fun userAvatarLoader() = avatars

    @JvmStatic
    fun roomAvatarLoader() = rooms

    @JvmStatic
    fun chatMsgLoader() = messages

    private fun avatar(context: Context, url: String?, view: ImageView) {
        Glide.with(context).load(url)
            .apply(RequestOptions().placeholder(R.drawable.avatar_placeholder).error(R.drawable.avatar_placeholder).circleCrop())
            .into(view)
    }

    class UserAvatarLoader : IUserAvatarLoader {
        /** The address of the user's avatar on the app's server, signed with the session's jwt as the API's requests are. */
        override fun getUrl(userId: String): String {
            val factory = ServiceFactory.getInstance()
            val jwt = factory.sessionManager.currentSession?.credentials?.authorization.orEmpty()
            return factory.options.apiURLTrimmed + factory.options.apiPrefix + "avatar/" + userId + "?jwt=" + jwt
        }

        override fun loadByUserId(context: Context, userId: String, view: ImageView) = avatar(context, getUrl(userId), view)
    }

    /** A picture's address to load; an mxc:// one comes from the media cache. */
    private fun downloadable(url: String?, width: Int = -1, height: Int = -1): String? =
        ServiceFactory.getInstance().sessionManager.mediaCache.downloadableUrl(url, width, height)

    class RoomAvatarLoader {
        fun loadByUrl(context: Context, url: String?, view: ImageView) = avatar(context, url, view)

        @JvmOverloads
        fun load(context: Context, session: MXSession, room: Room, view: ImageView, summary: RoomSummary? = null) {
            val state = summary?.latestRoomState ?: room.state
            val direct = state.mRoomCreateContent.isDirect
            val other = state.members.firstOrNull { it.userId != session.myUserId }
            if (direct && other != null) {
                avatars.loadByUserId(context, other.userId, view)
            } else {
                avatar(context, downloadable(state.avatar_url), view)
            }
        }

        /** The address of the room's avatar (for a direct room, the other person's). */
        fun getUrl(context: Context, session: MXSession, room: Room): io.reactivex.Single<String> = io.reactivex.Single.fromCallable {
            val other = room.state.members.firstOrNull { it.userId != session.myUserId }
            if (room.state.mRoomCreateContent.isDirect && other != null) avatars.getUrl(other.userId) else room.state.avatar_url.orEmpty()
        }

        /** The same for a summary whose room may not be loaded. */
        fun load(context: Context, session: MXSession, room: Room?, summary: RoomSummary, view: ImageView) {
            if (room != null) load(context, session, room, view, summary) else avatar(context, downloadable(summary.latestRoomState.avatar_url), view)
        }
    }

    /** Pictures of messages; an mxc:// address is loaded from the media cache's downloadable address. */
    class ChatMsgLoader {
        fun loadChatMsgImage(context: Context, url: String?, view: ImageView, width: Int, height: Int) {
            Glide.with(context).asBitmap().load(downloadable(url, width, height)).apply(RequestOptions().override(width, height)).into(view)
        }

        fun loadChatMsgGif(context: Context, url: String?, view: ImageView, width: Int, height: Int) {
            Glide.with(context).asGif().load(downloadable(url, width, height)).apply(RequestOptions().override(width, height)).into(view)
        }

        fun loadUrlImage(context: Context, url: String?, view: ImageView) {
            Glide.with(context).load(downloadable(url, -1, -1)).into(view)
        }
    }
}
