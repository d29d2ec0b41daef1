package com.syvonix.finochat.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.syvonix.finochat.modules.common.WebViewActivity

/** Opens an address from a message: web pages inside the app, other schemes by the system. */
object FinoRouter {
    @JvmStatic
    @JvmOverloads
    fun navigate(context: Context, url: String?, roomId: String? = null) {
        if (url.isNullOrEmpty()) return
        if (url.startsWith("http")) {
            WebViewActivity.start(context, url)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
