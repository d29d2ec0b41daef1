/*
 * Binds an audio chat message row. It shows the clip length, sizes the play area by duration and
 * shows an unread badge on received clips. Playback goes through the adapter's shared
 * AudioPlayService. A tap pauses or resumes the clip the service already holds, plays a cached
 * file, or downloads the media and plays it when the matching download finishes. The holder
 * registers itself as the service's listener, so the play icon animation, selection state and
 * progress text follow the service's callbacks. A per-holder AudioTextConverter shows or hides
 * speech-to-text results, and init must run before onBind, isLoading or toggleConvertedText
 * because it sets the lateinit fields.
 */
package com.syvonix.finochatmessage.chat.adapter.holders

import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.syvonix.finochat.repository.Preferences
import com.syvonix.finochat.utils.AudioPlayService
import com.syvonix.finochat.utils.AudioTextConverter
import com.syvonix.finochat.utils.ConvertEventListener
import com.syvonix.finochat.utils.ConvertStatus
import com.syvonix.finochat.utils.MediaMetaDataUtils
import com.syvonix.finochatmessage.R
import com.syvonix.finochatmessage.core.adapter.MessageAdapter
import com.syvonix.finochatmessage.core.adapter.listener.MessageItemListener
import com.syvonix.finochatmessage.roommenu.AudioReadRepository
import com.syvonix.finochatmessage.roommenu.RepositoryHolder
import org.jetbrains.anko.dip
import org.matrix.androidsdk.MXSession
import org.matrix.androidsdk.adapters.MessageRow
import org.matrix.androidsdk.db.MXMediasCache
import org.matrix.androidsdk.listeners.MXMediaDownloadListener
import org.matrix.androidsdk.rest.model.message.AudioMessage
import org.matrix.androidsdk.rest.model.message.Message
import java.io.File

/**
 * Audio message cell holder.
 */
class AudioMessageViewHolder(itemView: View) : CommonInfoViewHolder(itemView), AudioPlayService.AudioPlayListener {
    /**
     * audioPlayService and audioReadRepo are set in init and set again on every onBind;
     * audioTextConverter is created once in init and rebound to each new message.
     */
    private lateinit var audioPlayService: AudioPlayService
    private lateinit var audioReadRepo: AudioReadRepository
    private lateinit var audioTextConverter: AudioTextConverter

    /**
     * Seconds label built in onBind, kept so onPlayComplete can restore it after progress updates
     * have overwritten durationView.
     */
    private var durationText: String? = null

    private val playIcon: ImageView = itemView.findViewById(R.id.ic_play)
    private val durationView: TextView = itemView.findViewById(R.id.tv_duration)
    private val convertedContentView: TextView = itemView.findViewById(R.id.tv_converted_content)
    private val convertFinishedView: TextView = itemView.findViewById(R.id.tv_convert_finished)
    /**
     * Nullable because the layout may not contain the badge, so every access is null-safe.
     */
    private val redBadge: ImageView? = itemView.findViewById(R.id.red_badge)
    private val playZone = itemView.findViewById<View>(R.id.rl_play_zone)

    init {
        showPressEffect = false
    }

    // 48dp for a one-second clip, growing by up to 124dp for a sixty-second clip
    private fun updateZoneWidth(duration: Long) {
        // A 30000 ms clip gives 48dp + 29000/59000 × 124dp ≈ 48dp + 61dp ≈ 109dp, truncated to
        // whole pixels. Durations outside 1–60 s are not clamped, so a missing duration (0) gives
        // about 45.9dp.
        playZone.layoutParams.width = (itemView.context.dip(48)
                + (duration - 1000.0) / 59000 * itemView.context.dip(124)).toInt()
        // Changing the existing layoutParams width in place does not relayout the view on its own.
        playZone.requestLayout()
    }

    /**
     * The visible badge stands for "unread", so markRead is called only once per shown badge, not
     * on every tap.
     */
    private fun markAudioRead(row: MessageRow) {
        if (isSender()) {
            return
        }
        if (redBadge?.visibility == View.VISIBLE) {
            redBadge?.visibility = View.GONE
            audioReadRepo.markRead(row.event.eventId)
        }
    }

    /**
     * Hides both text views if the text is shown. Otherwise it shows the stored result after a
     * successful conversion, or starts a conversion whose outcome comes back through the
     * ConvertEventListener bound in onBind.
     */
    fun toggleConvertedText() {
        val visible = convertedContentView.visibility == View.VISIBLE
        if (visible) {
            convertFinishedView.visibility = View.GONE
            convertedContentView.visibility = View.GONE
        } else {
            if (audioTextConverter.convertStatus == ConvertStatus.SUCCESS) {
                convertedContentView.text = audioTextConverter.convertedText
                convertFinishedView.visibility = View.VISIBLE
                convertedContentView.visibility = View.VISIBLE
            } else {
                audioTextConverter.audioToText()
            }
        }
    }

    fun switchPlayMode(switchHandsetMode: Boolean) {
        audioPlayService.switchAudioPlayMode(switchHandsetMode)
    }

    fun isConvertedTextVisible() = convertedContentView.visibility == View.VISIBLE

    fun isHandsetMode() = Preferences.isHandsetMode()

    override fun init(adapter: MessageAdapter,
                      session: MXSession,
                      mediasCache: MXMediasCache,
                      listener: MessageItemListener?): BaseMessageViewHolder {
        super.init(adapter, session, mediasCache, listener)
        audioPlayService = mAdapter.getAudioPlayService()
        audioReadRepo = RepositoryHolder.audioReadRepository
        audioTextConverter = AudioTextConverter()
        return this
    }

    override fun isLoading() = audioTextConverter.convertStatus == ConvertStatus.CONVERTING

    override fun onBind(row: MessageRow, message: Message) {
        super.onBind(row, message)

        audioPlayService = mAdapter.getAudioPlayService()
        audioReadRepo = RepositoryHolder.audioReadRepository

        // Badge visibility is set only for received clips; on sent ones it stays as the layout has
        // it.
        if (!isSender()) {
            redBadge?.visibility = if (audioReadRepo.isRead(row.event.eventId)) View.GONE else View.VISIBLE
        }

        val audioMessage = message as AudioMessage
        val file = mMediasCache.mediaCacheFile(audioMessage.url, audioMessage.mimeType)
        // A duration of 12500 ms becomes " 12\"" through integer division; missing info gives "
        // 0\"".
        durationText = " ${(audioMessage.info?.duration ?: 0L) / 1000}\""
        durationView.text = durationText
        updateZoneWidth(audioMessage.info?.duration ?: 0L)

        // Holders are recycled, so the icon and selection state are rebuilt from the service on
        // every bind. The icon animates only when this row's file is the loaded one and is
        // playing; otherwise it rests on frame 0.
        if (file?.let { audioPlayService.isPlaying(it.absolutePath) } == true) {
            if (audioPlayService.isPlaying()) {
                (playIcon.drawable as AnimationDrawable).start()
            } else {
                (playIcon.drawable as AnimationDrawable).apply {
                    stop()
                    selectDrawable(0)
                }
            }

            msgContentView.isSelected = audioPlayService.isPlaying()
            // Only the row showing the loaded clip hears the service's updates; while no clip is
            // loaded, the last bound row hears a play mode switch.
            audioPlayService.setAudioPlayListener(this)
        } else {
            if (!audioPlayService.isLoaded()) audioPlayService.setAudioPlayListener(this)
            (playIcon.drawable as AnimationDrawable).apply {
                stop()
                selectDrawable(0)
            }
            msgContentView.isSelected = false
        }

        // On success the result fills and shows the text views, and on failure a toast appears.
        // Every reported status, including those in the empty else branch, ends in
        // mAdapter.updateRow(row).
        audioTextConverter.bind(audioMessage, object : ConvertEventListener {
            override fun onConvertStatusChanged(status: ConvertStatus, result: String?) {
                when (status) {
                    ConvertStatus.SUCCESS -> {
                        convertedContentView.text = result
                        convertFinishedView.visibility = View.VISIBLE
                        convertedContentView.visibility = View.VISIBLE
                    }
                    ConvertStatus.FAILURE -> {
                        // show convert failure toast
                        Toast.makeText(mContext, R.string.fc_audio_to_text_convert_failure,
                                Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                    }
                }

                // update this row, because convert success/failure can update the row ui
                mAdapter.updateRow(row)
            }
        })
    }

    /**
     * Tapping the loaded clip toggles pause and resume and returns early, so markAudioRead runs
     * only when playback or a download starts.
     */
    override fun onItemClick(row: MessageRow, message: Message) {
        fun playAudioFile(audioFile: File) {
            audioPlayService.playAudio(audioFile.absolutePath, this@AudioMessageViewHolder)
        }

        val audioMessage = message as AudioMessage
        // A var, because the download callback reads the cache entry again once the media has
        // landed.
        var file = mMediasCache.mediaCacheFile(audioMessage.url, audioMessage.mimeType)

        // check if the file is already cached
        if (file != null) {
            file.let {
                when {
                    audioPlayService.isPlaying(it.absolutePath) -> if (audioPlayService.isPlaying()) {
                        audioPlayService.pause()

                        (playIcon.drawable as AnimationDrawable).apply {
                            stop()
                            selectDrawable(0)
                        }
                        return
                    } else {
                        audioPlayService.resume()
                        (playIcon.drawable as AnimationDrawable).start()
                        return
                    }
                    else -> playAudioFile(it)
                }
            }
        } else {
            (mMediasCache.downloadIdFromUrl(audioMessage.url) ?: mMediasCache.downloadMedia(mContext,
                    mSession.homeServerConfig, audioMessage.url, audioMessage.mimeType, audioMessage.file))
                    .apply { playZone.tag = this }
                    .also { mMediasCache.addDownloadListener(it, object : MXMediaDownloadListener() {
                        // The download id stored in playZone.tag is checked here. If the holder
                        // was rebound or another download was started first, the ids differ and
                        // the stale completion does not start playback. An id already known for
                        // this URL is reused rather than starting a second download.
                        override fun onDownloadComplete(downloadId: String?) {
                            if (downloadId == playZone.tag) {
                                file = mMediasCache.mediaCacheFile(audioMessage.url, audioMessage.mimeType)
                                // Relies on the cache having an entry for the URL once its
                                // download has completed.
                                playAudioFile(file!!)
                            }
                        }
                    })
                    }
        }

        // mark file read
        markAudioRead(row)
    }

    /**
     * Also reports the stored handset mode so the item listener can reflect the current audio
     * route each time playback starts.
     */
    override fun onPlayStart() {
        (playIcon.drawable as AnimationDrawable).start()
        msgContentView.isSelected = true

        mMessageItemListener?.onHandsetModeChanged(Preferences.isHandsetMode())
    }

    /**
     * The pause visuals are applied directly in onItemClick, where pause is called.
     */
    override fun onPlayPause() {

    }

    override fun onPlayResume() {
        mMessageItemListener?.onHandsetModeChanged(Preferences.isHandsetMode())
    }

    /**
     * Restores the seconds label saved in onBind and returns the icon to its first frame.
     */
    override fun onPlayComplete() {
        durationView.text = durationText
        (playIcon.drawable as AnimationDrawable).apply {
            stop()
            selectDrawable(0)
        }
        msgContentView.isSelected = false
    }

    override fun onPlayModeChanged(isHandsetMode: Boolean, affectDisplay: Boolean) {
        mMessageItemListener?.onPlayModeChanged(isHandsetMode, affectDisplay)
    }

    /**
     * Only currentTime is used, so the label shows elapsed time until onPlayComplete restores the
     * clip length.
     */
    override fun onPlayProgressUpdate(mediaTotalTime: Int, currentTime: Int, progress: Int) {
        durationView.text = MediaMetaDataUtils.formatDuration(currentTime)
    }
}
