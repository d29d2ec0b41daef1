/*
 * Shows the signed-in staff member's avatar, name and first role next to a square QR-code area,
 * then fetches the staff details to render a cover bitmap and, when an applet share configuration
 * with share type "SWAN_IM" exists, a poster. The poster callback supplies a share id, a QR image
 * URL and a poster bitmap. These are stored in fields that the share button's handlers read later,
 * so sharing before the callbacks arrive finds null bitmaps and an empty share id. A loading
 * dialog covers the detail request and is hidden on failure, when the poster completes, or right
 * away when there is no applet configuration.
 */
package com.syvonix.finocustomerservice.mine

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.Share
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.repository.image.loader.ImageLoaders
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.canShareApplet
import com.syvonix.finochat.widget.ShareWechatFragment
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.poster.renderCover
import com.syvonix.finocustomerservice.poster.renderPoster
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import java.net.URLEncoder
import org.jetbrains.anko.dip

class MyQrCodeActivity : BaseActivity() {

    /**
     * Filled asynchronously by the renderPoster and renderCover callbacks and null until then. The
     * share handlers skip the WeChat send while a bitmap is null but still record the share.
     */
    private var posterBitmap: Bitmap? = null
    private var coverBitmap: Bitmap? = null

    /**
     * Set by the poster callback. Share clicks read it with orEmpty(), so an early click sends an
     * empty share id in both the page query and the Share record.
     */
    private var shareId: String? = null

    // 二维码图片链接
    private var qrUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_qr_code)
        initToolBar(findViewById(R.id.tb_my_qr_code))
        setupContent()
    }

    private fun setupContent() {
        // The avatar loads only while the activity is alive. With no session the user id becomes
        // an empty string instead of null.
        if (!isDestroyed) {
            val avatarImageView = findViewById<RoundedImageView>(R.id.iv_mine_avatar)
            ServiceFactory.getInstance().sessionManager.currentSession?.myUserId.orEmpty().let {
                ImageLoaders.userAvatarLoader().loadByUserId(avatarImageView.context, it, avatarImageView)
            }
        }
        findViewById<FrameLayout>(R.id.fl_qr_code).apply {
            // Makes the QR container a square the screen width minus 100dp. For example, a
            // 1080px-wide screen at density 3 gives 1080 - 300 = 780px for both width and height.
            val width = resources.displayMetrics.widthPixels - dip(100)
            val params = layoutParams
            params.width = width
            params.height = width
        }

        val configuration = ServiceFactory.getInstance().options
        // Takes the first configured applet whose params have shareType "SWAN_IM". When none
        // matches, param is null, so no poster is rendered and the share button's click does
        // nothing.
        val param = configuration.swan.shareAppletParams.values.find { it.params().shareType == "SWAN_IM" }?.params()
        val loading = loadingDialog()
        loading.toggleVisibility(true)
        // The request is tied to onDestroyDisposer so it is disposed with the activity. The `!!`
        // throws if there is no current session.
        onDestroyDisposer.add(
            orderApi.getStaffDetails(ServiceFactory.getInstance().sessionManager.currentSession!!.myUserId)
                .asyncIO()
                .subscribe({ detail ->
                    findViewById<TextView>(R.id.tv_name).text = detail.name
                    // A null or empty roles list clears the role text. Otherwise only the first
                    // role is shown.
                    if (detail.roles.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_role).text = ""
                    } else {
                        findViewById<TextView>(R.id.tv_role).text = detail.roles[0]
                    }
                    // The cover is rendered even without an applet configuration, using an empty
                    // title. Its bitmap is the thumbnail for applet cards.
                    renderCover(this, findViewById(R.id.ll_activity), detail, param?.title ?: "") {
                        coverBitmap = it
                    }

                    param?.let {
                        renderPoster(
                            this,
                            findViewById(R.id.ll_activity), detail, param
                        ) { id, url, bitmap ->
                            shareId = id
                            posterBitmap = bitmap
                            // A null url leaves both the QR image and qrUrl unchanged. qrUrl is
                            // assigned even when the activity is already destroyed, because only
                            // the Glide load is guarded.
                            url?.let {
                                if (!isDestroyed) {
                                    Glide.with(this)
                                        .load(url)
                                        .into(findViewById<ImageView>(R.id.iv_qr_code))
                                }
                                qrUrl = url
                            }
                            // On success, loading is hidden from the poster callback, or below
                            // when there is no poster to render. The error handler below hides it
                            // if the request fails.
                            loading.toggleVisibility(false)
                        }
                    }
                    // With no param, renderPoster never runs, so its callback cannot hide the
                    // dialog and it is hidden here instead.
                    if (param == null) {
                        loading.toggleVisibility(false)
                    }
                }) {
                    // On a failed detail request nothing is rendered, so the bitmaps stay null and
                    // shareId stays unset.
                    loading.toggleVisibility(false)
                }
        )


        // Visibility depends only on the swanShare flag. The click handler does nothing when param
        // is null.
        findViewById<TextView>(R.id.bt_share).visibility = if (configuration.appConfig.swan.swanShare) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.bt_share).setOnClickListener { _ ->
            param?.let {
                val staffId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId.orEmpty()
                val id = shareId.orEmpty()
                // Builds a JSON object of staffId and shareId and URL-encodes it as UTF-8. For
                // staffId "u1" and shareId "s1", the encoded JSON becomes the value in
                // "type=VIEW_STUDIO&value=…".
                val query = URLEncoder.encode(
                    mapOf("staffId" to staffId, "shareId" to id).toJson(),
                    "utf-8"
                )
                val queryParams = "type=VIEW_STUDIO&value=$query"
                val path = param.path
                val wechatFragment = ShareWechatFragment(
                    true, true,
                    {
                        // 可分享小程序时分享小程序卡片，否则分享海报图片
                        if (canShareApplet()) {
                            // The applet page is the configured path followed by "?" and the query
                            // above.
                            val pagePath = "$path?$queryParams"
                            // The applet card thumbnail is the cover bitmap, not the poster.
                            val coverBitmap = coverBitmap
                            if (coverBitmap != null) {
                                ARouter.getInstance().navigation(WechatShareApi::class.java)
                                    .shareMiniProgramToWeChat(
                                        this, param.miniProgramId, pagePath,
                                        "${ServiceFactory.getInstance().sessionManager.currentSession?.myUser?.displayname
                                            ?: ""}专栏",
                                        param.description, coverBitmap, param.type
                                    )
                            }
                            // The share is recorded even when no card was sent because the cover
                            // was missing. Success and errors are both ignored.
                            onDestroyDisposer.add(
                                apiService.createShare(
                                    Share(
                                        shareId.orEmpty(),
                                        ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                                            .orEmpty(),
                                        "VISITING_CARD",
                                        "FRIEND", "MESSAGE",
                                        "",
                                        ""
                                    )
                                ).asyncIO()
                                    .subscribe({ }, {})
                            )
                        } else {
                            // Without applet support the friend handler falls back to the poster
                            // image with the value 0. The moments handler passes 1.
                            val posterBitmap = posterBitmap
                            if (posterBitmap != null) {
                                ARouter.getInstance().navigation(WechatShareApi::class.java)
                                    .shareImageToWeChat(this, posterBitmap, 0)
                            }
                            onDestroyDisposer.add(
                                apiService.createShare(
                                    Share(
                                        shareId.orEmpty(),
                                        ServiceFactory.getInstance().sessionManager.currentSession?.myUserId
                                            .orEmpty(),
                                        "VISITING_CARD",
                                        "FRIEND", "MESSAGE",
                                        "",
                                        ""
                                    )
                                ).asyncIO()
                                    .subscribe({ }, {})
                            )
                        }
                        // qrUrl is empty here if the poster callback has not delivered a URL yet.
                        StatisticsManager.onEvent(
                            "click", "me_studio_qrcode_friends",
                            "id" to qrUrl
                        )
                    },
                    {
                        // The second handler sends the poster image and records the share with
                        // "MOMENTS"/"QRCODE" instead of "FRIEND"/"MESSAGE".
                        val posterBitmap = posterBitmap
                        if (posterBitmap != null) {
                            ARouter.getInstance().navigation(WechatShareApi::class.java)
                                .shareImageToWeChat(this, posterBitmap, 1)
                        }
                        onDestroyDisposer.add(
                            apiService.createShare(
                                Share(
                                    shareId.orEmpty(),
                                    ServiceFactory.getInstance().sessionManager.currentSession?.myUserId.orEmpty(),
                                    "VISITING_CARD",
                                    "MOMENTS", "QRCODE", "",
                                    ""
                                )
                            ).asyncIO()
                                .subscribe({ }, {})
                        )

                        // Uses a separate event name from the friend handler, with the same qrUrl
                        // id.
                        StatisticsManager.onEvent(
                            "click", "me_studio_qrcode_wechat",
                            "id" to qrUrl
                        )
                    }
                )
                // Built fresh on every click. It captures param, so it reads the shareId and
                // bitmap fields at the moment a handler runs.
                wechatFragment.show(supportFragmentManager, "wechat")
            }
        }
    }

    /**
     * Always returns true for the base activity's slide-back check.
     */
    override fun slideBackDisable(): Boolean {
        return true
    }
}
