/*
 * Turns a JSON share request into a bitmap snapshot of an off-screen layout and hands it to a
 * SimpleCallBack. renderTemplate reads the template kind and its data, parses the data with Gson
 * into a model, and picks one of five render methods. Each render method inflates a layout without
 * attaching it, fills in text and visibility, then starts a Glide avatar load. The rest of the
 * work runs in Glide callbacks, often in chains where each target starts the next load (avatar,
 * then QR code, then media or icon), and the last step measures, lays out and snapshots the view.
 * Card layouts are measured at a fixed 210×168 dp; poster layouts are measured at screen width
 * with free height. Every error is reported with code 400.
 */
package com.syvonix.finocustomerservice.poster2

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.ObjectKey
import com.syvonix.finochat.components.utils.gson.gson
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.sdk.SimpleCallBack
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.util.viewToBitmap
import com.syvonix.finocustomerservice.model.BusinessCardPosterTemplate
import com.syvonix.finocustomerservice.model.BusinessCardTemplate
import com.syvonix.finocustomerservice.model.ImageVideoTemplate
import com.syvonix.finocustomerservice.model.PlainTemplate
import com.syvonix.finocustomerservice.model.PosterTemplate
import com.syvonix.finocustomerservice.widget.RoundCornerImageView
import com.makeramen.roundedimageview.RoundedImageView
import org.jetbrains.anko.dip
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no mutable state; each call builds its own views and targets, so separate renders never
 * share views.
 */
object PosterRenderer {
    /**
     * Fallback text for the self-introduction view, used by renderBusinessCardPoster only when
     * template.introduction is empty.
     */
    private const val DEFAULT_INTRO = "专业品质，为您提供贴心服务。"

    /**
     * Entry point for callers holding a JSON request shaped like {"template": ..., "data": {...}}.
     * The data object is turned back into a string and parsed by Gson, so its keys must match the
     * model's field names; keys Gson finds no field for are ignored. JSONException is declared so
     * Java callers see that a missing key can throw.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun renderTemplate(context: Context, params: JSONObject, callback: SimpleCallBack<Bitmap>) {
        // Kotlin's index syntax calls JSONObject.get, which throws JSONException when the key is
        // absent; a non-string value fails this cast with ClassCastException instead.
        val type = params["template"] as String
        // data must be a nested JSON object, not a string holding JSON; a string value would fail
        // this cast.
        val data = params["data"] as JSONObject
        // Any other template value is reported to the callback as an error.
        when (type) {
            "PERSON_CARD" -> {
                // PERSON_CARD yields a small fixed-size card image; PERSON_CARD_POSTER below
                // yields a full-width poster from a different layout and model class.
                val businessCardTemplate = gson.fromJson(
                    data.toString(),
                    BusinessCardTemplate::class.java
                )
                renderBusinessCard(context, businessCardTemplate, callback)
            }
            "PERSON_CARD_POSTER" -> {
                val businessCardPosterTemplate = gson.fromJson(
                    data.toString(),
                    BusinessCardPosterTemplate::class.java
                )
                renderBusinessCardPoster(context, businessCardPosterTemplate, callback)
            }

            "TWEET_POSTER" -> {
                val posterTemplate = gson.fromJson(data.toString(), PosterTemplate::class.java)
                renderPoster(context, posterTemplate, true, callback)
            }
            "TEXT_TWEET" -> {
                val plainTemplate = gson.fromJson(data.toString(), PlainTemplate::class.java)
                renderPlain(context, plainTemplate, callback)
            }
            "RICH_TWEET" -> {
                val imageVideoTemplate = gson.fromJson(data.toString(), ImageVideoTemplate::class.java)
                renderImageVideo(context, imageVideoTemplate, callback)
            }
            else -> callback.onError(400, "unknown template $type")
        }
    }

    /**
     * Renders a text-only tweet card. Four text fields are set at once, and the bitmap is produced
     * only after the avatar has loaded. An avatar failure ends the request with an error, so a
     * plain card is never delivered without its avatar.
     */
    @JvmStatic
    fun renderPlain(context: Context, template: PlainTemplate, callback: SimpleCallBack<Bitmap>) {
        // The cast requires an Activity context. Passing the content view as parent with
        // attachToRoot false gives the root layout params suited to that parent while keeping it
        // detached. Because it stays detached, the view must be measured and laid out by hand
        // before it can be drawn.
        val root = LayoutInflater.from(context).inflate(R.layout.template_plain,
            (context as Activity).findViewById<ViewGroup>(android.R.id.content), false)
        val avatar = root.findViewById<RoundedImageView>(R.id.rv_avatar)
        val name = root.findViewById<TextView>(R.id.tv_name)
        val content = root.findViewById<TextView>(R.id.tv_content)
        val time = root.findViewById<TextView>(R.id.tv_time)
        val applet = root.findViewById<TextView>(R.id.tv_applet)

        name.text = template.name
        content.text = template.text
        time.text = template.time
        applet.text = template.appletName
        // Glide is bound to the application context, so the request is not tied to the Activity's
        // lifecycle. The signature is the current time in milliseconds, which gives each request a
        // fresh cache key, so a changed avatar at the same URL is not served from an earlier
        // cached result.
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
            .asBitmap().load(template.avatar)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    avatar.setImageBitmap(resource)
                    // Measurement happens only now, after the avatar is set, so the snapshot
                    // includes it. EXACTLY fixes the card at 210×168 dp whatever its content; at a
                    // density of 3 that is 630×504 pixels.
                    root.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            context.dip(210),
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(
                            context.dip(168),
                            View.MeasureSpec.EXACTLY
                        )
                    )
                    // A detached view keeps zero size until layout runs; without this call the
                    // snapshot would have no area to draw.
                    root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                    // viewToBitmap is called here with the view alone, whereas the rich and link
                    // cards also pass a white colour.
                    val bitmap = viewToBitmap(root)
                    callback.onSuccess(bitmap)
                }

                // Any avatar load failure ends the request here with code 400 and no bitmap.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onError(400, "load avatar failed")
                }
            })
    }

    /**
     * Renders a rich tweet card in one of two forms, chosen by imageUrl: a media block with an
     * image and an optional play icon, or a link row with an icon and a title. Both forms load the
     * avatar first and then a second image inside a target class. Both end in onSuccess even when
     * those loads fail.
     */
    @JvmStatic
    fun renderImageVideo(context: Context, template: ImageVideoTemplate, callback: SimpleCallBack<Bitmap>) {
        val root = LayoutInflater.from(context).inflate(R.layout.template_rich,
            (context as Activity).findViewById<ViewGroup>(android.R.id.content), false)
        val avatar = root.findViewById<RoundedImageView>(R.id.rv_avatar)
        val name = root.findViewById<TextView>(R.id.tv_name)
        val time = root.findViewById<TextView>(R.id.tv_time)
        val urlLayout = root.findViewById<LinearLayout>(R.id.ll_url)
        val content = root.findViewById<TextView>(R.id.tv_content)
        val urlIcon = root.findViewById<ImageView>(R.id.iv_url)
        val urlTitle = root.findViewById<TextView>(R.id.tv_url)
        val richLayout = root.findViewById<FrameLayout>(R.id.fl_rich)
        val richImage = root.findViewById<ImageView>(R.id.iv_rich)
        val playIcon = root.findViewById<ImageView>(R.id.iv_play)

        name.text = template.name
        time.text = template.time
        content.text = template.text

        // A null or empty imageUrl selects the link form; for example, imageUrl "" with linkTitle
        // set shows only the link row.
        if (!template.imageUrl.isNullOrEmpty()) {
            richLayout.visibility = View.VISIBLE
            urlLayout.visibility = View.GONE
            // isVideo only toggles the play overlay; the picture shown is still imageUrl, loaded
            // as a still bitmap.
            playIcon.visibility = if (template.isVideo) View.VISIBLE else View.GONE
            // ImageVideoTarget receives the avatar result, then loads imageUrl into richImage
            // before snapshotting root.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(ImageVideoTarget(avatar, template, richImage, root, context, callback))
        }
        else {
            // The two blocks are exclusive: each branch hides the other one.
            richLayout.visibility = View.GONE
            urlLayout.visibility = View.VISIBLE
            urlTitle.text = template.linkTitle
            // LinkTarget chains the linkIcon load after the avatar, whatever the avatar's outcome.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(LinkTarget(avatar, template, urlIcon, root, context, callback))
        }

    }

    /**
     * Renders a full-width tweet poster with an author header, text, an optional link or media
     * block, tips, the applet name and a QR code. Section visibility is decided from the template
     * before any image loads. The image chain is then chosen by whether payload.imageUrl is
     * present.
     */
    @JvmStatic
    fun renderPoster(context: Context, template: PosterTemplate, needQrCode: Boolean, callback: SimpleCallBack<Bitmap>) {
        // Uses the same detached inflation as renderPlain, but the poster is later measured
        // against the screen width rather than a fixed size.
        val root = LayoutInflater.from(context).inflate(R.layout.view_share_poster,
            (context as Activity).findViewById<ViewGroup>(android.R.id.content), false)
        val hrImage = root.findViewById<RoundedImageView>(R.id.rv_avatar)
        val hrTitle = root.findViewById<TextView>(R.id.tv_name)
        val hrCompany = root.findViewById<TextView>(R.id.tv_role)
        val hrDepartment = root.findViewById<TextView>(R.id.tv_department)
        val hrContent = root.findViewById<TextView>(R.id.tv_content)
        val tips = root.findViewById<TextView>(R.id.tv_tips)
        val contentLayout = root.findViewById<RelativeLayout>(R.id.rl_content)
        val urlLayout = root.findViewById<RelativeLayout>(R.id.rl_url)
        val urlImage = root.findViewById<ImageView>(R.id.iv_url)
        val urlTitle = root.findViewById<TextView>(R.id.tv_url)
        val richLayout = root.findViewById<FrameLayout>(R.id.fl_rich)
        val richImage = root.findViewById<ImageView>(R.id.iv_rich)
        val playIcon = root.findViewById<ImageView>(R.id.iv_play)
        val longJpegMask = root.findViewById<ImageView>(R.id.iv_mask)
        val qrCode = root.findViewById<ImageView>(R.id.iv_qr_code)
        val appletName = root.findViewById<TextView>(R.id.tv_applet)

        hrTitle.text = template.name
        hrCompany.text = template.companyName
        hrDepartment.text = template.department
        hrContent.text = template.text
        tips.text = template.tips
        appletName.text = template.appletName

        // Each section hides independently: text, link title and media image are tested
        // separately, so a payload with both a title and an imageUrl shows both the link row and
        // the media block.
        contentLayout.visibility = if (template.text.isNotEmpty()) View.VISIBLE else View.GONE
        urlLayout.visibility = if (!template.payload.title.isNullOrEmpty()) View.VISIBLE else View.GONE
        richLayout.visibility = if (!template.payload.imageUrl.isNullOrEmpty()) View.VISIBLE else View.GONE

        // This test must match the richLayout rule above, because the media chain fills richImage
        // while the other chain fills the link icon.
        if (!template.payload.imageUrl.isNullOrEmpty()) {

            // Only the exact string "video" shows the play icon; any other payload type, including
            // a differently cased one, hides it.
            playIcon.visibility = if (template.payload.type == "video") View.VISIBLE else View.GONE
            // PosterTarget loads the avatar, the QR code and the payload image in that order, and
            // fails the request if the avatar or the payload image fails.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(PosterTarget(
                    hrImage, template, qrCode, richImage,
                    longJpegMask, root, context, callback)
                )
        }
        else {
            // PosterIconTarget loads the avatar, the QR code and, when payload.icon is set, the
            // link icon.
            urlTitle.text = template.payload.title
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(PosterIconTarget(
                    hrImage, template, qrCode, urlImage,
                    root, context, callback)
                )
        }
    }

    /**
     * Renders a small contact card in one of two designs held in one layout. templateType
     * "classic" picks the classic frame; any other value, including null, picks the business
     * frame. Each branch looks up views inside its own frame, fills or hides them, and starts its
     * own avatar load. That load either snapshots root at 210×168 dp or reports an error.
     */
    @JvmStatic
    fun renderBusinessCard(context: Context, template: BusinessCardTemplate, callback: SimpleCallBack<Bitmap>) {
        val root = LayoutInflater.from(context).inflate(R.layout.applet_cover,
            (context as Activity).findViewById<ViewGroup>(android.R.id.content), false)
        val classic = root.findViewById<FrameLayout>(R.id.card_classic)
        val business = root.findViewById<FrameLayout>(R.id.card_business)
        if (template.templateType == "classic") {
            classic.visibility = View.VISIBLE
            business.visibility = View.GONE
            val imageAvatar = classic.findViewById<RoundedImageView>(R.id.iv_avatar)
            val nameView = classic.findViewById<TextView>(R.id.tv_name)
            val roleView = classic.findViewById<TextView>(R.id.tv_role)
            val phoneView = classic.findViewById<TextView>(R.id.tv_phone)
            val noView = classic.findViewById<TextView>(R.id.tv_no)
            val deptView = classic.findViewById<TextView>(R.id.tv_department)
            val companyView = classic.findViewById<TextView>(R.id.tv_company)
            val phoneIcon = classic.findViewById<ImageView>(R.id.iv_phone)
            val deptIcon = classic.findViewById<ImageView>(R.id.iv_department)
            val companyIcon = classic.findViewById<ImageView>(R.id.iv_company)

            nameView.text = template.name
            // setContent is an extension from the shared view utilities; visibility is still set
            // below from the same null-or-empty tests, so empty fields take no space.
            roleView.setContent(template.roleName)
            phoneView.setContent(template.phone)
            noView.setContent(template.practiceNum)
            deptView.setContent(template.department)
            companyView.setContent(template.companyName)
            //其他不显示时，对应控件也要同步隐藏
            roleView.visibility = if (template.roleName.isNullOrEmpty()) View.GONE else View.VISIBLE
            phoneView.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            phoneIcon.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            noView.visibility = if (template.practiceNum.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptView.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptIcon.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyView.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyIcon.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE

            // An avatar failure reports an error even though the text is ready, so the classic
            // card is never delivered without an avatar.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageAvatar.setImageBitmap(resource)
                        // Uses the same fixed 210×168 dp measurement as renderPlain, so both
                        // designs yield bitmaps of equal pixel size on a given device.
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY)
                        )
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        val bitmap = viewToBitmap(root)
                        callback.onSuccess(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback.onError(400, "load avatar failed")
                    }
                })
        }
        else {
            // Every templateType other than "classic" lands here.
            classic.visibility = View.GONE
            business.visibility = View.VISIBLE
            val roundAvatar = business.findViewById<RoundCornerImageView>(R.id.iv_business_avatar)
            val nameView = business.findViewById<TextView>(R.id.tv_business_name)
            val roleView = business.findViewById<TextView>(R.id.tv_business_role)
            val phoneView = business.findViewById<TextView>(R.id.tv_business_phone)
            val noView = business.findViewById<TextView>(R.id.tv_business_no)
            val noLayout = business.findViewById<LinearLayout>(R.id.ll_business_no)
            val deptView = business.findViewById<TextView>(R.id.tv_business_department)
            val companyView = business.findViewById<TextView>(R.id.tv_business_company)
            val phoneIcon = business.findViewById<ImageView>(R.id.iv_business_phone)
            val deptIcon = business.findViewById<ImageView>(R.id.iv_business_department)
            val companyIcon = business.findViewById<ImageView>(R.id.iv_business_company)

            nameView.text = template.name
            // An empty role is replaced by "--" and then hidden, so the placeholder is never
            // visible in this design. The classic branch instead passes the value to setContent
            // and hides the view.
            if (template.roleName.isNullOrEmpty()) {
                roleView.text = "--"
                roleView.visibility = View.GONE
            }
            else {
                roleView.text = template.roleName
            }
            phoneView.setContent(template.phone)
            noView.setContent(template.practiceNum)
            deptView.setContent(template.department)
            companyView.setContent(template.companyName)
            //其他不显示时，对应控件也要同步隐藏
            phoneView.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            phoneIcon.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            // An empty practice number hides its whole row, noLayout, rather than only the text
            // view as in the classic design.
            noLayout.visibility = if (template.practiceNum.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptView.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptIcon.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyView.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyIcon.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Avatar handling matches the classic branch, but the image goes into the business
            // frame's RoundCornerImageView.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.avatar)
                .signature(ObjectKey(System.currentTimeMillis().toString()))
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        roundAvatar.setImageBitmap(resource)
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(context.dip(210), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(context.dip(168), View.MeasureSpec.EXACTLY)
                        )
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        val bitmap = viewToBitmap(root)
                        callback.onSuccess(bitmap)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        callback.onError(400, "load avatar failed")
                    }
                })
        }
    }

    /**
     * Renders a full-width poster around a contact card. It uses the same classic/business split
     * as renderBusinessCard, plus a certificate grid, a self-introduction, the applet name and a
     * QR code. All text and list content is set before any image loads. BusinessCardPosterTarget
     * then loads the avatar and the QR code and snapshots the poster at screen width.
     */
    @JvmStatic
    fun renderBusinessCardPoster(context: Context, template: BusinessCardPosterTemplate, callback: SimpleCallBack<Bitmap>) {
        val root = LayoutInflater.from(context).inflate(R.layout.business_card_poster,
            (context as Activity).findViewById<ViewGroup>(android.R.id.content), false)
        val classic = root.findViewById<FrameLayout>(R.id.card_classic)
        val business = root.findViewById<FrameLayout>(R.id.card_business)
        // Both avatar views are looked up before the branch because the target needs both. The
        // target repeats the templateType test to decide which one receives the bitmap, so that
        // test must stay in step with the branch below.
        val imageAvatar = classic.findViewById<RoundedImageView>(R.id.iv_avatar)
        val roundAvatar = business.findViewById<RoundCornerImageView>(R.id.iv_business_avatar)
        // Field handling in both branches repeats renderBusinessCard line for line, but against
        // the poster layout.
        if (template.templateType == "classic") {
            classic.visibility = View.VISIBLE
            business.visibility = View.GONE
            val nameView = classic.findViewById<TextView>(R.id.tv_name)
            val roleView = classic.findViewById<TextView>(R.id.tv_role)
            val phoneView = classic.findViewById<TextView>(R.id.tv_phone)
            val noView = classic.findViewById<TextView>(R.id.tv_no)
            val deptView = classic.findViewById<TextView>(R.id.tv_department)
            val companyView = classic.findViewById<TextView>(R.id.tv_company)
            val phoneIcon = classic.findViewById<ImageView>(R.id.iv_phone)
            val deptIcon = classic.findViewById<ImageView>(R.id.iv_department)
            val companyIcon = classic.findViewById<ImageView>(R.id.iv_company)

            nameView.text = template.name
            roleView.setContent(template.roleName)
            phoneView.setContent(template.phone)
            noView.setContent(template.practiceNum)
            deptView.setContent(template.department)
            companyView.setContent(template.companyName)
            //其他不显示时，对应控件也要同步隐藏
            roleView.visibility = if (template.roleName.isNullOrEmpty()) View.GONE else View.VISIBLE
            phoneView.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            phoneIcon.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            noView.visibility = if (template.practiceNum.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptView.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptIcon.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyView.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyIcon.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        else {
            classic.visibility = View.GONE
            business.visibility = View.VISIBLE
            val nameView = business.findViewById<TextView>(R.id.tv_business_name)
            val roleView = business.findViewById<TextView>(R.id.tv_business_role)
            val phoneView = business.findViewById<TextView>(R.id.tv_business_phone)
            val noView = business.findViewById<TextView>(R.id.tv_business_no)
            val noLayout = business.findViewById<LinearLayout>(R.id.ll_business_no)
            val deptView = business.findViewById<TextView>(R.id.tv_business_department)
            val companyView = business.findViewById<TextView>(R.id.tv_business_company)
            val phoneIcon = business.findViewById<ImageView>(R.id.iv_business_phone)
            val deptIcon = business.findViewById<ImageView>(R.id.iv_business_department)
            val companyIcon = business.findViewById<ImageView>(R.id.iv_business_company)

            nameView.text = template.name
            if (template.roleName.isNullOrEmpty()) {
                roleView.text = "--"
                roleView.visibility = View.GONE
            }
            else {
                roleView.text = template.roleName
            }
            phoneView.setContent(template.phone)
            noView.setContent(template.practiceNum)
            deptView.setContent(template.department)
            companyView.setContent(template.companyName)
            //其他不显示时，对应控件也要同步隐藏
            phoneView.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            phoneIcon.visibility = if (template.phone.isNullOrEmpty()) View.GONE else View.VISIBLE
            noLayout.visibility = if (template.practiceNum.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptView.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            deptIcon.visibility = if (template.department.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyView.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE
            companyIcon.visibility = if (template.companyName.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // These views are looked up on root rather than on a card frame, so they are found
        // whichever design is shown.
        val certIcon = root.findViewById<ImageView>(R.id.iv_cert)
        val certList = root.findViewById<RecyclerView>(R.id.rv_certs)
        val selfIntro = root.findViewById<TextView>(R.id.tv_self_words)
        val qrCode = root.findViewById<ImageView>(R.id.iv_qr_code)
        val appletName = root.findViewById<TextView>(R.id.tv_applet)

        val certAdapter = CertificateAdapter()
        // The grid has two columns and scrolls vertically; for example, five certificates fill
        // three rows, with one item in the last row.
        certList.layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        certList.adapter = certAdapter

        appletName.text = template.appletName
        // Only empty text gets the default; any non-empty introduction, even whitespace alone, is
        // shown as given.
        selfIntro.text = if (template.introduction.isEmpty()) DEFAULT_INTRO else template.introduction
        // With no certificates, both the certificate icon and the grid are hidden, and the adapter
        // is never given items.
        if (template.certificates.isEmpty()) {
            certIcon.visibility = View.GONE
            certList.visibility = View.GONE
        }
        else {
            certAdapter.setItems(template.certificates)
        }
        // A single request covers the avatar; the target chains the QR code load after it.
        Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
            .asBitmap().load(template.avatar)
            .signature(ObjectKey(System.currentTimeMillis().toString()))
            .into(BusinessCardPosterTarget(template, imageAvatar, roundAvatar, qrCode, root, context, callback))
    }

    /**
     * The avatar and media image are optional. Either load may fail, and onSuccess is still
     * reached with whatever images did arrive.
     */
    class ImageVideoTarget(private val avatar: RoundedImageView,
                            private val template: ImageVideoTemplate,
                            private val richImage: ImageView,
                            private val root: View,
                            private val context: Context,
                           private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

        /**
         * Both avatar outcomes lead to loadImage, so the media request follows a completed avatar
         * load either way.
         */
        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            avatar.setImageBitmap(resource)
            loadImage()
        }

        /**
         * super is called before continuing; after a failed avatar, the avatar view keeps whatever
         * the layout gave it.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadImage()
        }

        /**
         * This is the second stage of the chain, and the only place this target produces the
         * bitmap, from either branch of its inner target.
         */
        private fun loadImage() {
            // Unlike the avatar request, this one carries no time-based signature, so Glide's
            // normal caching applies to imageUrl.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.imageUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        richImage.setImageBitmap(resource)
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(210),
                                View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(168),
                                View.MeasureSpec.EXACTLY
                            )
                        )
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        // The white colour argument is passed on every rich and link card
                        // snapshot, but not for the plain card, the business cards or the posters.
                        val bitmap = viewToBitmap(root, Color.parseColor("#ffffff"))
                        callback.onSuccess(bitmap)
                    }

                    // A missing media image still yields a card: the media frame stays visible,
                    // richImage is left as the layout defines it, and the play icon keeps the
                    // state set in renderImageVideo.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(210),
                                View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(168),
                                View.MeasureSpec.EXACTLY
                            )
                        )
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        val bitmap = viewToBitmap(root, Color.parseColor("#ffffff"))
                        callback.onSuccess(bitmap)
                    }
                })
        }
    }

    /**
     * Link-form counterpart of ImageVideoTarget. It applies the avatar if one arrived, loads
     * linkIcon into the link row, and snapshots at 210×168 dp with white whether or not the icon
     * arrives. No outcome in this target calls onError.
     */
    class LinkTarget(private val avatar: RoundedImageView,
                    private val template: ImageVideoTemplate,
                    private val linkIcon: ImageView,
                    private val root: View,
                    private val context: Context,
                    private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            avatar.setImageBitmap(resource)
            loadLinkIcon()
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            loadLinkIcon()
        }

        /**
         * No signature is set on the icon request, so it may be served from Glide's cache.
         */
        private fun loadLinkIcon() {
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.linkIcon)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        linkIcon.setImageBitmap(resource)
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(210),
                                View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(168),
                                View.MeasureSpec.EXACTLY
                            )
                        )
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        val bitmap = viewToBitmap(root, Color.parseColor("#ffffff"))
                        callback.onSuccess(bitmap)
                    }

                    // An icon failure still produces the card, showing the title with the link
                    // icon view left unset.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        root.measure(
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(210),
                                View.MeasureSpec.EXACTLY
                            ),
                            View.MeasureSpec.makeMeasureSpec(
                                context.dip(168),
                                View.MeasureSpec.EXACTLY
                            )
                        )
                        root.layout(0, 0, root.measuredWidth, root.measuredHeight)
                        val bitmap = viewToBitmap(root, Color.parseColor("#ffffff"))
                        callback.onSuccess(bitmap)
                    }
                })
        }
    }

    /**
     * Chains three loads for the media form of renderPoster: avatar, then QR code, then payload
     * image, each started from the previous target's callback. Avatar and payload-image failures
     * end the request with onError, while a QR failure is tolerated. The inner classes read the
     * outer fields directly, so all three stages share the same views and callback.
     */
    class PosterTarget(private val avatar: RoundedImageView,
                      private val template: PosterTemplate,
                      private val qrCode: ImageView,
                      private val richImage: ImageView,
                      private val mask: ImageView,
                      private val poster: View,
                      private val context: Context,
                      private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            avatar.setImageBitmap(resource)
            // The QR request starts only after a successful avatar; after an avatar failure, no
            // further loads run.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.qrCode)
                .into(PosterImageTarget())
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            callback.onError(400, "load avatar failed")
        }

        /**
         * This is the QR stage; both of its outcomes continue to the payload image, so the QR code
         * is optional.
         */
        inner class PosterImageTarget : SimpleTarget<Bitmap>() {

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                qrCode.setImageBitmap(resource)
                loadPayloadImage()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                loadPayloadImage()
            }

            /**
             * payload.imageUrl was checked to be non-empty by renderPoster before it chose this
             * target.
             */
            private fun loadPayloadImage() {
                Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                    .asBitmap().load(template.payload.imageUrl)
                    .into(PosterImageSnapshotTarget())
            }

            /**
             * This is the final stage: it crops over-long images, then measures the poster at
             * screen width and snapshots it.
             */
            inner class PosterImageSnapshotTarget : SimpleTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // The ratio is width over height as a float, because integer division would
                    // make most portrait ratios 0. For example, 1080×1920 gives 0.5625 and
                    // 1000×3000 gives about 0.333.
                    val ratio = resource.width / resource.height.toFloat()
                    // The test is strictly greater than 0.5, so an image at exactly 0.5 (for
                    // example 1000×2000) takes the crop branch, which keeps the whole image but
                    // still shows the mask.
                    if (ratio > 0.5f) {
                        //正常比例的长图
                        richImage.setImageBitmap(resource)
                    }
                    else {
                        //过长的图只截取宽度两倍的高度，并显示遮罩
                        val bitmap = Bitmap.createBitmap(resource,
                            0, 0, resource.width, resource.width * 2)
                        // The crop height, width×2, never exceeds the source height, since a ratio
                        // of 0.5 or less means height is at least 2×width; for example, 1000×3000
                        // becomes its top 1000×2000.
                        richImage.setImageBitmap(bitmap)
                        // The mask is only ever made visible here, never hidden again, which holds
                        // because each render inflates a fresh layout.
                        mask.visibility = View.VISIBLE
                    }
                    // An exact screen width with UNSPECIFIED height lets the poster grow as tall
                    // as its content; on a 1080-pixel-wide screen the bitmap is 1080 pixels wide
                    // and as tall as the measured layout.
                    poster.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            context.resources.displayMetrics.widthPixels,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    poster.layout(0, 0, poster.measuredWidth, poster.measuredHeight)
                    val bitmap = viewToBitmap(poster)
                    callback.onSuccess(bitmap)
                }

                /**
                 * Unlike the rich card, a failed payload image here fails the whole poster.
                 */
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onError(400, "load imageUrl failed")
                }
            }
        }
    }

    /**
     * Chains loads for the non-media form of renderPoster: avatar, then QR code, then payload.icon
     * if it is present. An avatar failure or a failed icon load ends with onError; a failed QR
     * code is tolerated; a missing icon goes straight to the snapshot.
     */
    class PosterIconTarget(private val avatar: RoundedImageView,
                       private val template: PosterTemplate,
                       private val qrCode: ImageView,
                       private val icon: ImageView,
                       private val poster: View,
                       private val context: Context,
                       private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            avatar.setImageBitmap(resource)
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.qrCode)
                .into(PosterIconLoadTarget())
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            callback.onError(400, "load avatar failed")
        }

        /**
         * This is the QR stage; success and failure both continue to loadIconOrSnapshot.
         */
        inner class PosterIconLoadTarget : SimpleTarget<Bitmap>() {

            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                qrCode.setImageBitmap(resource)
                loadIconOrSnapshot()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                loadIconOrSnapshot()
            }

            private fun loadIconOrSnapshot() {
                // A null or empty icon leaves nothing more to load, so the poster is snapshotted
                // at once with the icon view left unset.
                if (!template.payload.icon.isNullOrEmpty()) {
                    Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                        .asBitmap().load(template.payload.icon)
                        .into(PosterIconSnapshotTarget())
                }
                else {
                    // This is the same screen-width, open-height measurement as
                    // PosterImageSnapshotTarget; a change to poster sizing has to be repeated in
                    // each poster snapshot path of this object.
                    poster.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            context.resources.displayMetrics.widthPixels,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    poster.layout(0, 0, poster.measuredWidth, poster.measuredHeight)
                    val bitmap = viewToBitmap(poster)
                    callback.onSuccess(bitmap)
                }
            }

            /**
             * This is the icon stage, reached only when payload.icon is non-empty.
             */
            inner class PosterIconSnapshotTarget : SimpleTarget<Bitmap>() {

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    icon.setImageBitmap(resource)
                    poster.measure(
                        View.MeasureSpec.makeMeasureSpec(
                            context.resources.displayMetrics.widthPixels,
                            View.MeasureSpec.EXACTLY
                        ),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    poster.layout(0, 0, poster.measuredWidth, poster.measuredHeight)
                    val bitmap = viewToBitmap(poster)
                    callback.onSuccess(bitmap)
                }

                /**
                 * An icon that was requested but failed fails the poster, whereas an absent icon
                 * does not.
                 */
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    callback.onError(400, "load icon failed")
                }
            }
        }
    }

    /**
     * Chains the loads for renderBusinessCardPoster: avatar, then QR code, then a screen-width
     * snapshot. Only an avatar failure reports an error; the QR code is optional.
     */
    class BusinessCardPosterTarget(private val template: BusinessCardPosterTemplate,
                                   private val avatar: RoundedImageView,
                                   private val businessAvatar: RoundCornerImageView,
                                   private val qrCode: ImageView,
                                   private val poster: View,
                                   private val context: Context,
                                   private val callback: SimpleCallBack<Bitmap>) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?
        ) {
            // This repeats the templateType test from renderBusinessCardPoster so the bitmap lands
            // in the visible design; any value other than "classic" uses businessAvatar.
            if (template.templateType == "classic") {
                avatar.setImageBitmap(resource)
            }
            else {
                businessAvatar.setImageBitmap(resource)
            }
            // The QR request has no time-based signature, unlike the avatar request.
            Glide.with(ServiceFactory.getInstance().sessionManager.applicationContext)
                .asBitmap().load(template.qrCode)
                .into(BusinessCardSnapshotTarget())
        }

        /**
         * Certificates, introduction and card text are already set, but nothing is delivered
         * without the avatar.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            super.onLoadFailed(errorDrawable)
            callback.onError(400, "load avatar failed")
        }

        /**
         * Both QR outcomes converge on snapshot().
         */
        inner class BusinessCardSnapshotTarget : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                qrCode.setImageBitmap(resource)
                snapshot()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                snapshot()
            }

            /**
             * This is the last step of the chain, measured at screen width with open height like
             * the tweet posters.
             */
            private fun snapshot() {
                poster.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        context.resources.displayMetrics.widthPixels,
                        View.MeasureSpec.EXACTLY
                    ),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                poster.layout(0, 0, poster.measuredWidth, poster.measuredHeight)
                val bitmap = viewToBitmap(poster)
                callback.onSuccess(bitmap)
            }
        }
    }

}
