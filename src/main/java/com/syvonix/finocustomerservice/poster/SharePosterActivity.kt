/*
 * Builds a vertical layout in code: a weighted container for SharePosterFragment with a share
 * button under it. onCreate shows the fragment at once when EXTRA_TEMPLATE is among the extras.
 * Otherwise it first looks up the template whose posterTypeId equals EXTRA_POSTER_TYPE_ID and adds
 * it to a copy of the extras. The button opens ShareWechatFragment, whose two choices call
 * share(); share() reads the bitmap from the current fragment, so it does nothing until one is
 * drawn.
 */
package com.syvonix.finocustomerservice.poster

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.model.Share
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.share.api.WechatShareApi
import com.syvonix.finochat.utils.Log
import com.syvonix.finochat.widget.ShareWechatFragment
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import java.util.UUID

/**
 * /finocustomerservice/sharePosterActivity: shows SharePosterFragment with this screen's extras as
 * its arguments. Given only EXTRA_POSTER_TYPE_ID (the workbench's exclusive poster), the template of
 * that type is read from the order API first. "分享" shares the drawn poster to a WeChat friend or
 * the moments and records the share (under EXTRA_SHARE_ID when given).
 */
class SharePosterActivity : BaseActivity() {
    /**
     * Lazy, so the id is fixed on the first share and reused for every later share from this
     * screen.
     */
    private val shareId by lazy { intent.getStringExtra("EXTRA_SHARE_ID") ?: UUID.randomUUID().toString() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.work_poster_function)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A height of 0 with weight 1 lets the poster take all the space the button leaves.
            addView(FrameLayout(context).apply { id = R.id.fl_share_poster }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(TextView(context).apply {
                id = R.id.bt_share
                setText(R.string.share)
                setPadding(36, 36, 36, 36)
                setOnClickListener {
                    // A friend share uses scene 0 and is recorded as FRIEND/MESSAGE; a moments
                    // share uses scene 1 and is recorded as MOMENTS/QRCODE.
                    ShareWechatFragment(true, true, { share(0, "FRIEND", "MESSAGE") }, { share(1, "MOMENTS", "QRCODE") })
                            .show(supportFragmentManager, "wechat")
                }
            })
        })
        val args = intent.extras ?: Bundle()
        if (args.containsKey("EXTRA_TEMPLATE")) {
            show(args)
            return
        }
        // -1 when the extra is absent. When no template has a matching posterTypeId, nothing is
        // shown and the container stays empty.
        val type = args.getInt("EXTRA_POSTER_TYPE_ID", -1)
        onDestroyDisposer + orderApi.posterTemplates().asyncIO().subscribe({ templates ->
            templates.find { it.posterTypeId == type }?.let { show(Bundle(args).apply { putSerializable("EXTRA_TEMPLATE", it) }) }
        }, { Log.e("SharePosterActivity", it.localizedMessage ?: "") })
    }

    /** The poster, once drawn, to WeChat (scene 0: a friend, 1: the moments), and its record. */
    private fun share(scene: Int, channel: String, method: String) {
        // Nothing is shared or recorded while no SharePosterFragment is present or its bitmap is
        // null.
        val poster = (supportFragmentManager.findFragmentById(R.id.fl_share_poster) as? SharePosterFragment)?.posterBitmap ?: return
        ARouter.getInstance().navigation(WechatShareApi::class.java).shareImageToWeChat(this, poster, scene)
        val staffId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId.orEmpty()
        // The record is posted right after the WeChat call, whatever that call's outcome; failures
        // are only logged.
        onDestroyDisposer + apiService.createShare(Share(shareId, staffId, "POSTER", channel, method, "", ""))
                .asyncIO().subscribe({ }, { Log.e("SharePosterActivity", it.localizedMessage ?: "") })
    }

    private fun show(args: Bundle) {
        // replace, not add, so a second show() swaps out the fragment instead of stacking another
        // one.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_share_poster, SharePosterFragment().apply { arguments = args })
                .commit()
    }
}
