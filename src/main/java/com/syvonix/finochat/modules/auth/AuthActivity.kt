/*
 * Shows a sign-in page in a WebView and watches for navigation to the IAM redirect URL. The code
 * query parameter from that URL is exchanged for a token through iamApi. The normalized host and
 * the token are saved in IAMTokenStore, and the access token is passed to the FinoChatClient
 * account manager. If the token request fails or login reports an error, cookies and cache are
 * cleared and the starting URL is reloaded. Callers should open it through start, which sets the
 * url and host extras this activity reads.
 */
package com.syvonix.finochat.modules.auth

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.components.text.queryParams
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.login.IAMTokenStore
import com.syvonix.finochat.rest.IAMApiKt.getRedirectUrl
import com.syvonix.finochat.rest.IAMApiKt.iamApi
import com.syvonix.finochat.sdk.FinoCallBack
import com.syvonix.finochat.sdk.FinoChatClient
import com.syvonix.finochat.sdkcommon.R
import kotlinx.android.synthetic.main.activity_auth.*
import org.jetbrains.anko.startActivity
import org.matrix.androidsdk.util.Log

class AuthActivity : BaseActivity() {

    companion object {

        private const val TAG = "AuthActivity"

        @JvmStatic
        fun start(context: Context, url: String, host: String) {
            context.startActivity<AuthActivity>("url" to url, "host" to host)
        }
    }

    /**
     * Read once from the launching intent; null if the activity was started without the url extra.
     */
    val url: String? by lazy {
        intent.getStringExtra("url")
    }

    /**
     * Removes all cookies so a prior web session cannot sign in silently; API 21+ uses the
     * asynchronous call, older versions the legacy one.
     */
    fun initCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().removeAllCookies(null)
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        initCookies()
        webView.run {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
                // No caching plus cleared cookies means every load fetches the sign-in page fresh.
                setCacheMode(WebSettings.LOAD_NO_CACHE)
                setAppCacheEnabled(false)
                setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                setLoadWithOverviewMode(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
            }
            webView.webViewClient = object : WebViewClient() {

                @SuppressLint("CheckResult")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Only URLs that start with the redirect URL are handled here; returning true
                    // keeps the WebView from loading the redirect itself.
                    if (url.startsWith(getRedirectUrl())) {
                        // A missing code becomes an empty string and is still sent to getToken.
                        val code = url.queryParams["code"] ?: ""
                        var baseUrl  = intent.getStringExtra("host")!!
                        if (!baseUrl.endsWith("/")) {
                            baseUrl += "/"
                        }
                        IAMTokenStore.INSTANCE.saveHost(baseUrl)
                        asyncIO(iamApi(baseUrl).getToken(code))
                            .subscribe({
                                Log.d(TAG, "getToken")
                                // The fetch time is stamped before saving so the stored token
                                // carries when it was obtained.
                                it.refreshTime = System.currentTimeMillis()
                                IAMTokenStore.INSTANCE.saveToken(it)
                                FinoChatClient.getInstance().accountManager().loginWithToken("iam_token", it.access_token, null, object : FinoCallBack<Any> {
                                    override fun onSuccess(result: Any?) {
                                    }

                                    override fun onError(code: Int, message: String?) {
                                        Log.e(TAG, "login:$code")
                                        Toast.makeText(this@AuthActivity, "登录失败", Toast.LENGTH_SHORT).show()
                                        initCookies()
                                        webView.clearCache(true)
                                        webView.loadUrl(this@AuthActivity.url)
                                    }

                                    // Closing this screen and opening the launch screen happen
                                    // here; onSuccess does nothing.
                                    override fun onProgress(progress: Int, message: String?) {
                                        finish()
                                        this@AuthActivity.gotoLaunch()
                                    }
                                })
                            }, {
                                Log.e(TAG, "getToken", it)
                                Toast.makeText(this@AuthActivity, "登录失败", Toast.LENGTH_SHORT).show()
                                initCookies()
                                webView.clearCache(true)
                                webView.loadUrl(this@AuthActivity.url)
                            })
                        return true
                    }
                    // All other URLs get default WebView handling.
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                }
            }
            webView.clearCache(true)
        }
    }

    /**
     * Back first steps through the page history and closes the activity only when there is none
     * left.
     */
    override fun onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun slideBackDisable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        // Cookies must be cleared and the client installed before the first load, or the redirect
        // could be missed and an old session reused.
        initWebView()
        webView.loadUrl(url)

        setting.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                val intent = Intent()
                // The target is named by a class-name string, so it is resolved only at runtime;
                // startActivity throws ActivityNotFoundException if no such activity is declared.
                intent.setClassName(
                    this@AuthActivity,
                    "com.syvonix.finochatapp.modules.server.view.ServerSelectingActivity"
                )
                startActivity(intent)
            }
        })
    }
}
