/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.modules.mediaviewer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

/** Shows the media it is given, from the one at index: its kind and where it is. */
class MediaViewerActivity : Activity() {

    companion object {
        fun start(activity: Activity, data: ArrayList<MediaViewerData>, index: Int, view: View?, storeDirPath: String) {
            activity.startActivity(Intent(activity, MediaViewerActivity::class.java)
                    .putExtra("data", data).putExtra("index", index).putExtra("storeDirPath", storeDirPath))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val data = intent.getSerializableExtra("data") as? ArrayList<MediaViewerData> ?: arrayListOf()
        val shown = data.getOrNull(intent.getIntExtra("index", 0))
        setContentView(TextView(this).apply {
            text = if (shown == null) "" else (if (shown.type == 2) "视频 " else "图片 ") + shown.url
        })
    }
}
