/*
 * Opens a full-screen picture viewer. start packs the media data and a mode into the launch
 * intent, and onCreate shows the data's url in a single ImageView, loaded by the chat message
 * image loader.
 */
package com.syvonix.finochat.modules.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.image.loader.ImageLoaders

/** Shows one picture full screen (mode 0: a message's picture, 1: a user's avatar, 2: a room's). */
class MediaViewerActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(activity: Activity, data: MediaViewerData, mode: Int, sharedView: View?) {
            activity.startActivity(Intent(activity, MediaViewerActivity::class.java).putExtra("data", data).putExtra("mode", mode))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val image = ImageView(this)
        setContentView(image)
        // This is set before the data check below, so a tap closes the screen even when the intent
        // carries no usable data and the view stays empty.
        image.setOnClickListener { finish() }
        val data = intent.getSerializableExtra("data") as? MediaViewerData ?: return
        ImageLoaders.chatMsgLoader().loadUrlImage(this, data.url, image)
    }
}
