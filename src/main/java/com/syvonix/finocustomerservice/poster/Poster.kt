package com.syvonix.finocustomerservice.poster

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.utils.gson.toJson
import com.syvonix.finochat.model.SenseIdReq
import com.syvonix.finochat.rest.RetrofitUtil
import com.syvonix.finochat.rest.apiService
import com.syvonix.finochat.sdk.FinoChatOption
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.model.Worker
import org.jetbrains.anko.dip
import java.net.URLEncoder
import java.util.UUID

/** A card of lines, then the QR code when given, drawn off screen at the given size in dp. */
private fun drawCard(activity: Activity, widthDp: Int, heightDp: Int, lines: List<String>, qrCode: Bitmap? = null): Bitmap {
    val card = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(activity.dip(16), activity.dip(16), activity.dip(16), activity.dip(16))
        lines.filter { it.isNotEmpty() }.forEach { addView(TextView(activity).apply { text = it; setTextColor(Color.BLACK) }) }
        qrCode?.let { addView(ImageView(activity).apply { setImageBitmap(it) }, LinearLayout.LayoutParams(activity.dip(120), activity.dip(120))) }
    }
    val width = activity.dip(widthDp)
    val height = activity.dip(heightDp)
    card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    card.layout(0, 0, width, height)
    return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { card.draw(Canvas(it)) }
}

private fun Worker.lines() = listOf(name.orEmpty(), roles?.firstOrNull().orEmpty(), department.orEmpty(), company?.name.orEmpty(), phone.orEmpty())

/** The staff's card as a mini-program cover (210×168dp), under the mini-program's title. */
fun renderCover(activity: Activity, container: View, detail: Worker, title: String, callback: (Bitmap?) -> Unit) {
    callback(drawCard(activity, 210, 168, listOf(title) + detail.lines()))
}

/**
 * The staff's share poster for the mini-app page param names: a new share id, the WeChat QR code
 * address for it (null when the server gives no scene id) and the poster drawn at screen width, with
 * the QR code from that address (none when it can't be had).
 */
fun renderPoster(activity: Activity, container: View, detail: Worker, param: FinoChatOption.ShareApplet,
                 callback: (String?, String?, Bitmap?) -> Unit) {
    val shareId = UUID.randomUUID().toString()
    val staffId = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId.orEmpty()
    val value = "type=VIEW_STUDIO&value=${URLEncoder.encode(mapOf("staffId" to staffId, "shareId" to shareId).toJson(), "utf-8")}"
    val widthDp = (activity.resources.displayMetrics.widthPixels / activity.resources.displayMetrics.density).toInt()
    val poster = { qrCode: Bitmap? -> drawCard(activity, widthDp, widthDp * 4 / 3, detail.lines() + listOf(param.title.orEmpty(), "长按识别二维码"), qrCode) }
    apiService.getWechatSenseId(SenseIdReq(value)).asyncIO().subscribe({
        val url = RetrofitUtil.apiHost() + "wechat-service/wxa/qrcode/share?type=SWAN_IM&senseId=${it.senseId}&path=${param.path}"
        Glide.with(activity.applicationContext).asBitmap().load(url).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = callback(shareId, url, poster(resource))

            override fun onLoadFailed(errorDrawable: Drawable?) = callback(shareId, url, poster(null))
        })
    }, {
        callback(shareId, null, poster(null))
    })
}
