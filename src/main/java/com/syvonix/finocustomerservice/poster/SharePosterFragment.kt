/*
 * Renders a share poster off screen from the fragment arguments and shows a scaled snapshot of it
 * in the fragment's own layout. A separate raw_poster layout is inflated lazily, and the card,
 * personal-info and referral views are looked up inside it, not in the fragment's view. When the
 * activity is created, the fragment fills the text by template type and measures the poster at a
 * fixed 360 dp width. It then loads the background, an optional logo and the QR image in a nested
 * chain of Glide callbacks. Only at the last image step does createPosterBitmap measure again,
 * snapshot the poster, keep the snapshot in posterBitmap and show a copy shrunk to fit the screen.
 */
package com.syvonix.finocustomerservice.poster

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.syvonix.finochat.components.content.getActionBarSize
import com.syvonix.finochat.components.content.getStatusBarHeight
import com.syvonix.finochat.components.view.getBitmap
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finochat.modules.base.BaseFragment
import com.syvonix.finochat.modules.custom.loadingDialog
import com.syvonix.finochat.modules.custom.toggleVisibility
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.utils.FieldValidator
import com.syvonix.finocustomerservice.model.ActivityDetail
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.model.TemplateTypeId
import java.math.BigDecimal
import java.util.Locale
import org.jetbrains.anko.dip

class SharePosterFragment : BaseFragment() {

    /**
     * Snapshot from the last createPosterBitmap call, readable from outside. It stays null until
     * the image chain reaches its final step, and only this class assigns it.
     */
    var posterBitmap: Bitmap? = null
        private set

    private val template by lazy {
        (arguments?.get("EXTRA_TEMPLATE") as Template?)
    }

    /**
     * Read only on the product branch of showCardContent, so the argument has to be a Product only
     * for product templates; the non-null cast fails on first access otherwise.
     */
    private val product by lazy {
        (arguments?.get("EXTRA_PRODUCT") as Product)
    }

    /**
     * Read only on the activity branch of showCardContent, so it is needed only for activity
     * templates.
     */
    private val activity by lazy {
        (arguments?.get("EXTRA_ACTIVITY") as ActivityDetail)
    }

    private val code by lazy {
        (arguments?.get("EXTRA_CODE") as? String)
    }

    /**
     * Read by showReferralContent for product and activity templates only; any other template
     * reads word instead.
     */
    private val reason by lazy {
        (arguments?.get("EXTRA_REASON") as String)
    }

    private val word by lazy {
        (arguments?.get("EXTRA_WORD") as String)
    }

    private val name by lazy {
        (arguments?.get("EXTRA_NAME") as String)
    }

    private val role by lazy {
        (arguments?.get("EXTRA_ROLE") as String)
    }

    private val company by lazy {
        (arguments?.get("EXTRA_COMPANY") as? String)
    }

    private val department by lazy {
        (arguments?.get("EXTRA_DEPARTMENT") as? String)
    }

    /**
     * Read at every QR step, where the part from "&jwt" on is cut off before loading.
     */
    private val url by lazy {
        (arguments?.get("EXTRA_URL") as String)
    }

    /**
     * When non-null, it takes the referral line in place of the code, even when empty, in which
     * case the line is hidden.
     */
    private val phone by lazy {
        (arguments?.get("EXTRA_PHONE") as? String)
    }

    /**
     * Null counts as false: the department line shows only for an explicit true.
     */
    private val showGroup by lazy {
        (arguments?.get("showGroup") as? Boolean)
    }

    /**
     * Inflated once, on first access. The fragment's ll_make_poster is passed only as the parent
     * for layout params and attachToRoot is false, so the poster is not added to the visible
     * hierarchy. First access happens in onActivityCreated, after onCreateView, so the parent
     * lookup can find the fragment view.
     */
    val rawPoster by lazy {
        LayoutInflater.from(context).inflate(R.layout.raw_poster,
                view?.findViewById<LinearLayout>(R.id.ll_make_poster), false)
    }

    /**
     * Like every view field below, this searches rawPoster, so it refers to the off-screen poster
     * and not to the visible layout.
     */
    val fl_container by lazy {
        rawPoster.findViewById<FrameLayout>(R.id.fl_container)
    }

    val rl_card by lazy {
        rawPoster.findViewById<RelativeLayout>(R.id.rl_card)
    }

    val rl_product_card by lazy {
        rawPoster.findViewById<RelativeLayout>(R.id.rl_product_card)
    }

    val rl_activity_card by lazy {
        rawPoster.findViewById<RelativeLayout>(R.id.rl_activity_card)
    }

    val iv_background by lazy {
        rawPoster.findViewById<ImageView>(R.id.iv_background)
    }

    val iv_logo by lazy {
        rawPoster.findViewById<ImageView>(R.id.iv_logo)
    }

    val tv_product_income by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_product_income)
    }

    val tv_product_name by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_product_name)
    }

    val tv_annual_income by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_annual_income)
    }

    val iv_reason by lazy {
        rawPoster.findViewById<ImageView>(R.id.iv_reason)
    }

    val tv_referral_reason by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_referral_reason)
    }

    val tv_referral_word by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_word)
    }

    val tv_product_code by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_product_code)
    }

    val tv_term_title by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_term_title)
    }

    val tv_term by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_term)
    }

    val tv_amount_title by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_amount_title)
    }

    val tv_amount by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_amount)
    }

    val rl_base_product by lazy {
        rawPoster.findViewById<RelativeLayout>(R.id.rl_base_product)
    }

    val rl_deposit_loan by lazy {
        rawPoster.findViewById<RelativeLayout>(R.id.rl_deposit_loan)
    }

    val ll_bank_product by lazy {
        rawPoster.findViewById<LinearLayout>(R.id.ll_bank_product)
    }

    val tv_condition by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_condition)
    }

    val tv_advantage by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_advantage)
    }

    val tv_start by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_start)
    }

    val tv_activity_title by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_activity_title)
    }

    val tv_activity_time by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_activity_time)
    }

    val tv_activity_location_detail by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_activity_location_detail)
    }

    val iv_activity_reason by lazy {
        rawPoster.findViewById<ImageView>(R.id.iv_activity_reason)
    }

    val tv_activity_referral_reason by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_activity_referral_reason)
    }


    val tv_name by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_name)
    }

    val tv_role by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_role)
    }

    val tv_department by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_department)
    }

    val tv_referral_code by lazy {
        rawPoster.findViewById<TextView>(R.id.tv_referral_code)
    }

    val iv_qr_code by lazy {
        rawPoster.findViewById<ImageView>(R.id.iv_qr_code)
    }

    /**
     * Created on first use with the fragment's context. It is shown when the poster build starts
     * and hidden in each final callback and in onDestroyView.
     */
    private val loading: Dialog by lazy {
        loadingDialog(context!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_share_poster, container, false)
    }

    override fun onDestroyView() {
        // Hides the dialog before the view goes away, so it does not stay up if the image chain
        // never reaches a final callback.
        loading.toggleVisibility(false)
        super.onDestroyView()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Fills the card part of rawPoster according to template.posterTypeId. Product templates
     * branch again on product.type: internetBank, deposit and loan each return early after filling
     * their own views, and any other type falls through to the generic income display. Activity
     * templates swap the product card for the activity card. Any other id, including a null
     * template, hides the whole card container.
     */
    private fun showCardContent() {
        when (template?.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> {
                tv_product_name.text = product.name
                tv_product_code.text = "产品代码：${product.code}"
                // Bank products show the condition and advantage block instead of the base product
                // block; null texts become empty.
                if (product.type == "internetBank") {
                    ll_bank_product.visibility = View.VISIBLE
                    rl_base_product.visibility = View.GONE
                    tv_condition.text = product.condition ?: ""
                    tv_advantage.text = product.advantage ?: ""
                    return
                } else if (product.type == "deposit") {
                    // The stored rate is a fraction, so it is scaled by 100 for display, in decimal
                    // so that 0.035 gives 3.5 and not 3.5000000000000004. A null rate shows as 0
                    // and gets the non-positive colour.
                    val rate = product.depositInterestRate ?: 0.0
                    // Worked example: 0.035 gives percent 3.5. "3.5" has one digit after the
                    // point, so "%.2f%%" is chosen and the text is "3.50%".
                    val percent = BigDecimal.valueOf(rate).movePointRight(2).toDouble()
                    // Counts the digits that Double.toString prints after the point. 3.125 gives 3
                    // and keeps three decimals (3.125%), while 3.1234567 gives 7 and is rounded to
                    // four (3.1235%).
                    val length = percent.toString().substringAfter(".").length
                    val format = when (length) {
                        in 0..2 -> "%.2f%%"
                        3 -> {
                            "%.3f%%"
                        }
                        else -> {
                            "%.4f%%"
                        }
                    }
                    tv_product_income.text = format.format(Locale.SIMPLIFIED_CHINESE, percent)
                    // One colour marks a positive rate and the other zero or negative, including a
                    // missing rate read as 0.
                    tv_product_income.setTextColor(if (rate > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                    tv_annual_income.text = "年利率"
                    tv_term_title.text = "存期："
                    tv_amount_title.text = "起存金额："
                    // The deposit term's min and max are passed as they are, and either may be
                    // null.
                    tv_term.text = FieldValidator.formatTerm(product.depositTerm?.min, product.depositTerm?.max)
                    // No amount reads "--", as in the product list.
                    tv_amount.text = product.purchaseAmount?.let { "${FieldValidator.formatAmount(it)}元" } ?: "--"
                    return
                } else if (product.type == "loan") {
                    // Same scaling, format choice and colour rule as deposits, applied to
                    // loanRates. A missing rate reads as 0, which shows as "0.00%".
                    val rate = product.loanRates ?: 0.0
                    val percent = BigDecimal.valueOf(rate).movePointRight(2).toDouble()
                    val length = percent.toString().substringAfter(".").length
                    val format = when (length) {
                        in 0..2 -> "%.2f%%"
                        3 -> {
                            "%.3f%%"
                        }
                        else -> {
                            "%.4f%%"
                        }
                    }
                    tv_product_income.text = format.format(Locale.SIMPLIFIED_CHINESE, percent)
                    tv_product_income.setTextColor(if (rate > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                    // The loan layout also shows tv_start, coloured by the same rule as the rate.
                    tv_start.setTextColor(if (rate > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                    tv_start.visibility = View.VISIBLE

                    tv_annual_income.text = "年利率"
                    tv_term_title.text = "贷款期限："
                    tv_amount_title.text = "最高可借："
                    tv_term.text = FieldValidator.formatTerm(product.loanTerm?.min, product.loanTerm?.max)
                    // A missing loanAmount reads "--", as for deposits.
                    tv_amount.text = product.loanAmount?.let { "${FieldValidator.formatAmount(it)}元" } ?: "--"
                    return
                }
                // Reached only by product types other than internetBank, deposit and loan, which
                // drop the term and amount block.
                rl_deposit_loan.visibility = View.GONE
                val views = product.view
                // Without display entries, the income comes from incomeType and incomeIndex. With
                // entries, the first one supplies both the value and its label, and the rest are
                // ignored.
                if (views.isNullOrEmpty()) {
                    // When incomeType is null the income text is left as the layout has it, but
                    // the null label is still passed to setContent.
                    if (product.incomeType != null) {
                        // This one incomeType prints incomeIndex as a plain number with four
                        // decimals, so 1.2345 gives "1.2345". Every other type gets the percent
                        // format used for rates.
                        tv_product_income.text = if (product.incomeType == "最新净值") {
                            String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", product.incomeIndex ?: 0.0)
                        } else {
                            val rate = product.incomeIndex ?: 0.0
                            val percent = BigDecimal.valueOf(rate).movePointRight(2).toDouble()
                            val length = percent.toString().substringAfter(".").length
                            val format = when (length) {
                                in 0..2 -> "%.2f%%"
                                3 -> {
                                    "%.3f%%"
                                }
                                else -> {
                                    "%.4f%%"
                                }
                            }
                            format.format(Locale.SIMPLIFIED_CHINESE, percent)
                        }
                    }
                    // The colour follows incomeIndex only when it is present; a null index leaves
                    // the colour unchanged even though the text shows 0.
                    product.incomeIndex?.let {
                        tv_product_income.setTextColor(if (it > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                    }
                    tv_annual_income.setContent(product.incomeType)
                } else {
                    val view = views.first()
                    tv_product_income.setContent(view.value)
                    view.value?.let {
                        // The colour is decided by the number before the first "%". "4.2%" gives
                        // 4.2 and the positive colour, and text that doesn't parse counts as 0.
                        val number = it.substringBefore("%").toDoubleOrNull() ?: 0.0
                        tv_product_income.setTextColor(if (number > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                    }
                    tv_annual_income.text = view.key
                }

            }
            TemplateTypeId.ACTIVITY.value -> {
                rl_product_card.visibility = View.GONE
                rl_activity_card.visibility = View.VISIBLE
                tv_activity_title.text = activity.topic ?: ""
                // Fields are joined as given: the date, a space, then the period start and end
                // separated by a hyphen.
                tv_activity_time.text = "${activity.startDate} ${activity.periodStart}-${activity.periodEnd}"
                tv_activity_location_detail.text = activity.addr
            }
            else -> {
                // Any other template id, or no template, shows no card at all; for these templates
                // showReferralContent shows word instead of reason.
                fl_container.visibility = View.GONE
            }
        }
    }

    /**
     * tv_role is filled from company, not from role, and is hidden when company is null or empty.
     * The department line needs both showGroup true and a non-empty department.
     */
    private fun showPersonalInfo() {
        tv_name.text = name
        tv_role.text = company ?: ""
        tv_role.visibility = if (company.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_department.text = department
        tv_department.visibility = if (showGroup == true && !department.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Branches on the same template ids as showCardContent. Product and activity templates put
     * reason in their own card's views and hide the icon and text together when reason is empty.
     * Other templates show word instead.
     */
    private fun showReferralContent() {
        when (template?.posterTypeId) {
            TemplateTypeId.PRODUCT.value -> {
                tv_referral_word.visibility = View.GONE
                iv_reason.visibility = if (reason.isNotEmpty()) View.VISIBLE else View.GONE
                tv_referral_reason.text = reason
                tv_referral_reason.visibility = if (reason.isNotEmpty()) View.VISIBLE else View.GONE
            }
            TemplateTypeId.ACTIVITY.value -> {
                tv_referral_word.visibility = View.GONE
                iv_activity_reason.visibility = if (reason.isNotEmpty()) View.VISIBLE else View.GONE
                tv_activity_referral_reason.visibility = if (reason.isNotEmpty()) View.VISIBLE else View.GONE
                tv_activity_referral_reason.text = reason
            }
            else -> {
                tv_referral_word.visibility = View.VISIBLE
                tv_referral_word.visibility = if (word.isNotEmpty()) View.VISIBLE else View.GONE
                tv_referral_word.text = word
            }
        }
    }

    /**
     * Drives the whole build. Text is filled before the first measure so that rl_card.top, used to
     * crop the background, and measuredWidth, used to scale every image, reflect the final card
     * content. The referral line is set after this layout, and createPosterBitmap measures again
     * before the snapshot.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loading.toggleVisibility(true)
        showCardContent()
        showPersonalInfo()
        showReferralContent()
        // Exactly 360 dp wide with unbounded height, so the poster's height follows its content.
        rawPoster.measure(
                View.MeasureSpec.makeMeasureSpec(
                        ServiceFactory.getInstance().sessionManager.applicationContext.dip(360),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rawPoster.layout(0, 0, rawPoster.measuredWidth, rawPoster.measuredHeight)

        // With no phone, a null or empty code hides the line, so the prefixed text is never seen
        // in that case.
        if (phone != null) {
            tv_referral_code.text = phone
            tv_referral_code.visibility = if (phone.isNullOrEmpty()) View.GONE else View.VISIBLE
        } else {
            tv_referral_code.text = "推荐码：$code"
            tv_referral_code.visibility = if (code.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // Without a media cache the URL is empty. The part from "?jwt" on is cut off, and a URL
        // without it passes unchanged.
        val backgroundMediaUrl = ServiceFactory.getInstance().sessionManager.mediaCache?.downloadableUrl(template?.background, -1, -1)
                ?: ""
        val backgroundHttpUrl = backgroundMediaUrl.substringBefore("?jwt")
        // The two chains differ only in the logo step. Without a logo, the background leads
        // straight to the QR code; with one, the order is background, logo, QR code. Each image is
        // requested from inside the previous success callback, so createPosterBitmap runs only
        // after every earlier image has been set.
        if (template?.logo.isNullOrEmpty()) {
            iv_logo.visibility = View.GONE
            Glide.with(this@SharePosterFragment)
                    .asBitmap()
                    .load(backgroundHttpUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // Scales to the poster's measured width and keeps the aspect ratio: a
                            // 720x1280 image on a 1080-pixel poster becomes 1080x1920.
                            val bitmap = Bitmap.createScaledBitmap(resource, rawPoster.measuredWidth, (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(), false)
                            // Template types of 2 and up show the whole scaled background; lower
                            // types crop it.
                            if ((template?.posterTypeId!!) >= 2) {
                                iv_background.setImageBitmap(bitmap)
                            } else {
                                // 背景裁剪至名片区域顶部
                                val bottom = if (rl_card.top > 0) minOf(bitmap.height, rl_card.top) else bitmap.height
                                // Continuing the example, with rl_card.top at 1500 the bitmap is
                                // cut to 1080x1500. A top of 0 keeps the full height.
                                val cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bottom)
                                iv_background.setImageBitmap(cropped)
                                // The scaled bitmap is recycled only when createBitmap returned a
                                // separate copy, so the bitmap now shown is never recycled here.
                                if (cropped != bitmap) {
                                    bitmap.recycle()
                                }
                            }

                            Glide.with(this@SharePosterFragment)
                                    .asBitmap()
                                    .load(url.substringBefore("&jwt"))
                                    .into(object : SimpleTarget<Bitmap>() {
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            iv_qr_code.setImageBitmap(resource)
                                            // The QR image is in place, so the poster is
                                            // snapshotted and the scaled copy is shown in the
                                            // fragment's iv_raw.
                                            val poster = createPosterBitmap()
                                            view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(poster)
                                            loading.toggleVisibility(false)
                                        }

                                        // A failed QR load still produces the poster, only without
                                        // the QR image.
                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            super.onLoadFailed(errorDrawable)
                                            val poster = createPosterBitmap()
                                            view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(poster)
                                            loading.toggleVisibility(false)
                                        }
                                    })
                        }

                        // A failed background load ends the chain: the dialog is hidden and no
                        // poster is built.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            loading.toggleVisibility(false)
                        }
                    })
        } else {
            Glide.with(this@SharePosterFragment)
                    .asBitmap()
                    .load(backgroundHttpUrl)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            val bitmap = Bitmap.createScaledBitmap(resource, rawPoster.measuredWidth, (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(), false)
                            // Same width scaling and type-based crop as in the logo-less chain
                            // above.
                            if ((template?.posterTypeId!!) >= 2) {
                                iv_background.setImageBitmap(bitmap)
                            } else {
                                // 背景裁剪至名片区域顶部
                                val bottom = if (rl_card.top > 0) minOf(bitmap.height, rl_card.top) else bitmap.height
                                val cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bottom)
                                iv_background.setImageBitmap(cropped)
                                if (cropped != bitmap) {
                                    bitmap.recycle()
                                }
                            }

                            // The logo goes through the same media-cache lookup and "?jwt"
                            // trimming as the background.
                            val logoMediaUrl = ServiceFactory.getInstance().sessionManager.mediaCache?.downloadableUrl(template?.logo
                                    ?: "", -1, -1) ?: ""
                            val logoHttpUrl = logoMediaUrl.substringBefore("?jwt")
                            Glide.with(this@SharePosterFragment)
                                    .asBitmap()
                                    .load(logoHttpUrl)
                                    .into(object : SimpleTarget<Bitmap>(){
                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                            // The logo is scaled to the poster width and then cut
                                            // from the top to at most 83 dp. A 200x50 logo on a
                                            // 1080-pixel poster becomes 1080x270, and at density 3
                                            // (249 px) it is cut to 1080x249.
                                            val bitmap = Bitmap.createScaledBitmap(resource, rawPoster.measuredWidth, (resource.height.toFloat() * rawPoster.measuredWidth / resource.width).toInt(), false)
                                            bitmap.apply {
                                                val height = if (bitmap.height > ServiceFactory.getInstance().sessionManager.applicationContext.dip(83)) {
                                                    ServiceFactory.getInstance().sessionManager.applicationContext.dip(83)
                                                } else {
                                                    bitmap.height
                                                }
                                                val cropped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, height)
                                                iv_logo.setImageBitmap(cropped)
                                                if (cropped != bitmap) {
                                                    bitmap.recycle()
                                                }
                                            }

                                            Glide.with(this@SharePosterFragment)
                                                    .asBitmap()
                                                    .load(url.substringBefore("&jwt"))
                                                    .into(object : SimpleTarget<Bitmap>() {
                                                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                                            iv_qr_code.setImageBitmap(resource)
                                                            val poster = createPosterBitmap()
                                                            view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(poster)
                                                            loading.toggleVisibility(false)
                                                        }

                                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                                            super.onLoadFailed(errorDrawable)
                                                            val poster = createPosterBitmap()
                                                            view?.findViewById<ImageView>(R.id.iv_raw)?.setImageBitmap(poster)
                                                            loading.toggleVisibility(false)
                                                        }
                                                    })
                                        }

                                        // A failed logo load ends the chain with no poster, unlike
                                        // a failed QR load.
                                        override fun onLoadFailed(errorDrawable: Drawable?) {
                                            super.onLoadFailed(errorDrawable)
                                            loading.toggleVisibility(false)
                                        }
                                    })
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            loading.toggleVisibility(false)
                        }
                    })
        }

    }

    /**
     * Measures and lays out rawPoster again so that the images and referral text set since the
     * first layout are counted. It then stores the getBitmap snapshot in posterBitmap and returns
     * a copy shrunk to the room left on screen. That room is the screen width less 130 dp, and the
     * screen height less the action bar, the status bar, 100 dp and 68 dp. The width limit is
     * tried first; if the resulting height is too tall, the height limit wins and the width
     * follows from the poster's ratio.
     */
    private fun createPosterBitmap(): Bitmap {
        rawPoster.measure(
                View.MeasureSpec.makeMeasureSpec(
                        ServiceFactory.getInstance().sessionManager.applicationContext.dip(360),
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rawPoster.layout(0, 0, rawPoster.measuredWidth, rawPoster.measuredHeight)
        //计算全部View实际需要的大小

        val maxMemory = (Runtime.getRuntime().maxMemory()).toInt()
        Log.e("SharePosterFragment", maxMemory.toString())
        posterBitmap = getBitmap(rawPoster, 0.5f)
        val maxPosterWidth = ServiceFactory.getInstance().sessionManager.applicationContext.resources.displayMetrics.widthPixels - ServiceFactory.getInstance().sessionManager.applicationContext.dip(130)
        // Integer maths. On a 1080x2340 screen at density 3, maxPosterWidth is 1080-390 = 690, and
        // a 1080x1800 poster gives 690*1800/1080 = 1150.
        val posterHeight = maxPosterWidth * rawPoster.height / rawPoster.measuredWidth //等比例缩放后的高度
        // On the same screen, with a 168 px action bar and a 72 px status bar, this is
        // 2340-168-72-300-204 = 1596. So 1150 fits and the width-bound branch is taken.
        val maxPosterHeight = ServiceFactory.getInstance().sessionManager.applicationContext.resources.displayMetrics.heightPixels - getActionBarSize(ServiceFactory.getInstance().sessionManager.applicationContext) - getStatusBarHeight(ServiceFactory.getInstance().sessionManager.applicationContext) - ServiceFactory.getInstance().sessionManager.applicationContext.dip(100) - ServiceFactory.getInstance().sessionManager.applicationContext.dip(68)

        val drawBitmap: Bitmap
        if (posterHeight > maxPosterHeight) {
            // Height-bound case: a 1080x2700 poster would need 1725 px, so it is drawn 1596 high
            // and 1596*1080/2700 = 638 wide.
            val drawWidth = maxPosterHeight * rawPoster.measuredWidth / rawPoster.measuredHeight
            drawBitmap = Bitmap.createScaledBitmap(posterBitmap!!, drawWidth, maxPosterHeight, false)
        } else {
            // In both branches the source is posterBitmap, whatever size getBitmap produced,
            // scaled to the target size without filtering.
            drawBitmap = Bitmap.createScaledBitmap(posterBitmap!!, maxPosterWidth, posterHeight, false)
        }

        return drawBitmap
    }
}
