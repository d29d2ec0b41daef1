/*
 * Shows a web page in an in-app WebView. The start overloads put the url, the title and optionally
 * a page type and room id into the intent, and onCreate reads the title and url back from it.
 */
package com.syvonix.finochat.modules.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.syvonix.finochat.modules.base.BaseActivity
import org.jetbrains.anko.startActivity

/**
 * Shows a web page inside the app, under its title.
 */
class WebViewActivity : BaseActivity() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String, title: String? = null) {
            context.startActivity<WebViewActivity>("url" to url, "title" to title)
        }

        /** A page opened from a room's message ([type] of page, e.g. 1 stock detail). */
        @JvmStatic
        fun start(context: Context, url: String, title: String?, type: Int, roomId: String?) {
            context.startActivity<WebViewActivity>("url" to url, "title" to title, "type" to type, "roomId" to roomId)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title shows as blank.
        title = intent.getStringExtra("title") ?: ""
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
