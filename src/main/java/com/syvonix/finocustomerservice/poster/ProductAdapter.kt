/*
 * Shows a list of Product items in a RecyclerView and returns the tapped product to the hosting
 * Activity as its result. Each product's type string picks one of four view-type codes.
 * onCreateViewHolder uses that code to inflate a layout and a matching holder, and
 * onBindViewHolder recomputes it to cast the holder before binding. Every holder first installs a
 * click listener from the shared base class, then fills its own views, turning rates into
 * percentage text with 2 to 4 decimals and amounts into text with the 元 suffix. The product list
 * is the only mutable state; setProducts replaces it and addProducts appends to it, and each is
 * followed by a full refresh.
 */
package com.syvonix.finocustomerservice.poster

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.view.setContent
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.utils.FieldValidator
import com.syvonix.finocustomerservice.model.Product
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

/**
 * activity is used both to inflate item layouts and as the target of setResult and finish when an
 * item is tapped, so the adapter belongs to the Activity that should return the product.
 */
class ProductAdapter(val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the list passed to setProducts itself, not a copy, so addProducts also appends to the
     * caller's list, and outside changes to that list need a notify call before rows reflect them.
     */
    private var products: ArrayList<Product> = arrayListOf()

    /**
     * View-type codes returned by getItemViewType; onCreateViewHolder and onBindViewHolder compare
     * against these same fields, so each code must stay distinct.
     */
    private val depositType = 2
    private val loanType = 3
    private val digitBankType = 4
    private val productType = 5

    fun setProducts(value: ArrayList<Product>) {
        products = value
        notifyDataSetChanged()
    }

    /**
     * Appends after the current items, keeping duplicates if the same product is added twice, then
     * redraws every row rather than only the new range.
     */
    fun addProducts(data: List<Product>) {
        products.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = products.size

    /**
     * Any value other than the three listed, including "current", falls back to productType and
     * the generic layout, which checks for "current" itself.
     */
    override fun getItemViewType(position: Int): Int {
        return when (products[position].type) {
            "deposit" -> depositType
            "loan" -> loanType
            "internetBank" -> digitBankType
            else -> productType
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The code is recomputed from the same product, so it matches the one onCreateViewHolder
        // received and the cast below fits the holder class made for it; getItemViewType returns
        // only the four codes, so exactly one branch runs.
        val viewType = getItemViewType(position)
        if (viewType == depositType) {
            (holder as DepositViewHolder).bind(products[position])
        } else if (viewType == loanType) {
            (holder as LoanViewHolder).bind(products[position])
        } else if (viewType == digitBankType) {
            (holder as DigitBankViewHolder).bind(products[position])
        } else if (viewType == productType) {
            (holder as GenericProductViewHolder).bind(products[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each layout is inflated with parent for its layout params but attachToRoot false,
        // leaving RecyclerView to attach the view itself.
        val holder: ProductViewHolder
        if (viewType == depositType) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_deposit, parent, false)
            holder = DepositViewHolder(view)
        } else if (viewType == loanType) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_loan, parent, false)
            holder = LoanViewHolder(view)
        } else if (viewType == digitBankType) {
            val view = LayoutInflater.from(activity).inflate(R.layout.item_digit_bank, parent, false)
            holder = DigitBankViewHolder(view)
        } else {
            // Any code other than the first three, which here can only be productType, gets the
            // generic layout.
            val view = LayoutInflater.from(activity).inflate(R.layout.item_product_new, parent, false)
            holder = GenericProductViewHolder(view)
        }
        return holder
    }

    /**
     * Base of all four holders; it is inner so its click listener can reach the adapter's
     * activity.
     */
    abstract inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bind(product: Product) {
            // Set again on each bind, so a reused holder's listener captures the product bound now
            // rather than an earlier one.
            itemView.setOnClickListener {
                val intent = Intent()
                // This putExtra overload needs Product to be Parcelable or Serializable, and
                // whoever reads the result must use the same "EXTRA_PRODUCT" key.
                intent.putExtra("EXTRA_PRODUCT", product)
                activity.setResult(Activity.RESULT_OK, intent)
                activity.finish()
            }
        }
    }

    inner class DepositViewHolder(itemView: View) : ProductViewHolder(itemView) {
        override fun bind(product: Product) {
            // super.bind comes first so the click listener is in place for every holder type.
            super.bind(product)
            val tvSelfCreate = itemView.findViewById<TextView>(R.id.tv_deposit_self_create)
            // Visibility is set in both cases because holders are reused; setting only VISIBLE
            // would leave the tag on a later product that is not from "staff".
            tvSelfCreate.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_deposit_code).text = product.code
            itemView.findViewById<TextView>(R.id.tv_deposit_name).text = product.name
            // A null rate becomes 0.0, which scales to 0.0, has one decimal digit and so shows as
            // "0.00%".
            val depositInterestRate = product.depositInterestRate ?: 0.0
            // Fractions are scaled by 100 into a percentage, in decimal so that 0.035 gives 3.5 and
            // not 3.5000000000000004; 0.05 becomes 5.0, whose one decimal falls in 0..2, so it is
            // shown as "5.00%".
            val depositPercent = BigDecimal.valueOf(depositInterestRate).movePointRight(2).toDouble()
            // Number of shown decimals follows the decimals of the percentage (2 to 4)
            when (depositPercent.toString().substringAfter(".").length) {
                in 0..2 -> {
                    // The fixed locale keeps '.' as the decimal separator whatever the device
                    // locale is.
                    itemView.findViewById<TextView>(R.id.tv_deposit_rate).text =
                        String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", depositPercent)
                }
                // A rate of 0.03555 scales to 3.555, has three decimals and shows as "3.555%".
                3 -> {
                    itemView.findViewById<TextView>(R.id.tv_deposit_rate).text =
                        String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", depositPercent)
                }
                else -> {
                    // Four or more decimals are rounded to four: 0.03123456 scales to 3.123456 and
                    // shows as "3.1235%".
                    itemView.findViewById<TextView>(R.id.tv_deposit_rate).text =
                        String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", depositPercent)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_deposit_rate).apply {
                // Color follows the raw rate, not the formatted text: any positive rate gets the
                // first color, while zero, negative or null rates get the second.
                setTextColor(if ((product.depositInterestRate ?: 0.0) > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
            }
            val depositTerm = product.depositTerm
            val min = depositTerm?.min
            val max = depositTerm?.max
            // With no depositTerm both bounds are null, and what is shown then depends on
            // FieldValidator.formatTerm.
            val rangeTerm = FieldValidator.formatTerm(min, max)
            itemView.findViewById<TextView>(R.id.tv_deposit_term).text = rangeTerm
            // The if/else inside the let block yields Unit, so the run branch is reached only for
            // a null amount, which shows "--".
            product.purchaseAmount?.let {
                // A whole amount is shown with no decimals: 3000.0 as "3000元", 12000000.0 as
                // "12000000元".
                if (it % 1 == 0.0) {
                    // toLong avoids Double's own text, which would give "1.2E7" for 12000000.0.
                    itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = "${it.toLong()}元"
                } else {
                    // Other amounts are cut, not rounded, to two decimals, in decimal so that 19.99
                    // stays 19.99: 12.345 becomes 12.34.
                    val rawNumber = BigDecimal.valueOf(it).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
                    itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = "${rawNumber}元"
                }
            } ?: run {
                itemView.findViewById<TextView>(R.id.tv_deposit_amount).text = "--"
            }
        }
    }

    inner class LoanViewHolder(itemView: View) : ProductViewHolder(itemView) {
        override fun bind(product: Product) {
            // Follows the same steps as DepositViewHolder, reading the loan fields and writing the
            // tv_loan views.
            super.bind(product)
            val tvSelfCreate = itemView.findViewById<TextView>(R.id.tv_loan_self_create)
            tvSelfCreate.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_loan_code).text = product.code
            itemView.findViewById<TextView>(R.id.tv_loan_name).text = product.name
            val loanRates = product.loanRates ?: 0.0
            // Same decimal scaling as the deposit rate: 0.0435 gives 4.35 and "4.35%".
            val loanPercent = BigDecimal.valueOf(loanRates).movePointRight(2).toDouble()

            when (loanPercent.toString().substringAfter(".").length) {
                in 0..2 -> {
                    itemView.findViewById<TextView>(R.id.tv_loan_rate).text =
                        String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", loanPercent)
                }
                3 -> {
                    itemView.findViewById<TextView>(R.id.tv_loan_rate).text =
                        String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", loanPercent)
                }
                else -> {
                    itemView.findViewById<TextView>(R.id.tv_loan_rate).text =
                        String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", loanPercent)
                }
            }
            itemView.findViewById<TextView>(R.id.tv_loan_rate).apply {
                setTextColor(if ((product.loanRates ?: 0.0) > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
            }

            val loanTerm = product.loanTerm
            val min = loanTerm?.min
            val max = loanTerm?.max
            val rangeTerm = FieldValidator.formatTerm(min, max)
            itemView.findViewById<TextView>(R.id.tv_loan_term).text = rangeTerm

            // Same whole-or-cut rules as the deposit amount: 50000.0 shows as "50000元" and
            // 1234.567 as "1234.56元".
            product.loanAmount?.let {
                if (it % 1 == 0.0) {
                    itemView.findViewById<TextView>(R.id.tv_loan_amount).text = "${it.toLong()}元"
                } else {
                    val rawNumber = BigDecimal.valueOf(it).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
                    itemView.findViewById<TextView>(R.id.tv_loan_amount).text = "${rawNumber}元"
                }
            } ?: run {
                itemView.findViewById<TextView>(R.id.tv_loan_amount).text = "--"
            }
        }
    }

    /**
     * Internet-bank items show text fields only, with no rate, term or amount.
     */
    inner class DigitBankViewHolder(itemView: View) : ProductViewHolder(itemView) {
        override fun bind(product: Product) {
            super.bind(product)
            val tvSelfCreate = itemView.findViewById<TextView>(R.id.tv_bank_self_create)
            tvSelfCreate.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_bank_name).text = product.name
            itemView.findViewById<TextView>(R.id.tv_bank_code).text = product.code
            // Null condition and advantage become empty text so a reused holder never keeps a
            // previous product's lines.
            itemView.findViewById<TextView>(R.id.tv_condition).text = product.condition ?: ""
            itemView.findViewById<TextView>(R.id.tv_advantage).text = product.advantage ?: ""
        }
    }

    /**
     * Fills its rows either from the product's own fields or, when product.view has entries, from
     * those entries alone.
     */
    inner class GenericProductViewHolder(itemView: View) : ProductViewHolder(itemView) {
        override fun bind(product: Product) {
            super.bind(product)
            val tvSelfCreate = itemView.findViewById<TextView>(R.id.tv_self_create)
            tvSelfCreate.visibility = if (product.from == "staff") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tv_pro_name).text = product.name
            itemView.findViewById<TextView>(R.id.tv_pro_code).text = product.code

            val view = product.view

            // A null or empty view list takes the field-based path; any entries in view replace
            // that path entirely.
            if (view.isNullOrEmpty()) {
                // When incomeType is null nothing here sets the rate text; the one literal value
                // checked below shows incomeIndex as is, and every other value shows it as a
                // percentage.
                product.incomeType?.also { incomeType ->
                    if (incomeType == "最新净值") {
                        itemView.findViewById<TextView>(R.id.tv_product_rate).apply {
                            // The raw index gets four decimals and no percent sign: 1.0234 shows
                            // as "1.0234", and a null index as "0.0000".
                            text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f", product.incomeIndex ?: 0.0)
                        }
                    } else {
                        // Same scaling and decimal choice as the deposit rate: 0.0425 gives 4.25
                        // and "4.25%".
                        val rate = BigDecimal.valueOf(product.incomeIndex ?: 0.0).movePointRight(2).toDouble()
                        when (rate.toString().substringAfter(".").length) {
                            in 0..2 -> {
                                itemView.findViewById<TextView>(R.id.tv_product_rate).apply {
                                    text = String.format(Locale.SIMPLIFIED_CHINESE, "%.2f%%", rate)
                                }
                            }
                            3 -> {
                                itemView.findViewById<TextView>(R.id.tv_product_rate).apply {
                                    text = String.format(Locale.SIMPLIFIED_CHINESE, "%.3f%%", rate)
                                }
                            }
                            else -> {
                                itemView.findViewById<TextView>(R.id.tv_product_rate).apply {
                                    text = String.format(Locale.SIMPLIFIED_CHINESE, "%.4f%%", rate)
                                }
                            }
                        }
                    }
                }
                // Color is set only when incomeIndex is present, and it applies to the raw
                // four-decimal value as well as to percentages.
                product.incomeIndex?.also {
                    itemView.findViewById<TextView>(R.id.tv_product_rate).apply {
                        setTextColor(if (it > 0) Color.parseColor("#ea4335") else Color.parseColor("#019900"))
                    }
                }
                itemView.findViewById<TextView>(R.id.tv_product_rate_title).apply {
                    // The title shows incomeType through setContent, so how a null type is shown
                    // is decided by that extension.
                    setContent(product.incomeType)
                }

                // "current" gets the fixed string resource in place of a term; every other type
                // uses productTerm.
                if (product.type == "current") {
                    itemView.findViewById<TextView>(R.id.tv_product_term).apply {
                        text = context.getString(R.string.swan_no_fixed)
                    }
                } else {
                    val productTerm = product.productTerm
                    // With no productTerm the term view is left as inflated.
                    if (null != productTerm) {
                        itemView.findViewById<TextView>(R.id.tv_product_term).apply {
                            val term = FieldValidator.formatTerm(productTerm.min, productTerm.max)
                            setContent(term)
                        }
                    }
                }

                // Amount rules match the deposit holder: whole values without decimals, others cut
                // to two decimals, and null as "--".
                product.purchaseAmount?.also {
                    if (it % 1 == 0.0) {
                        itemView.findViewById<TextView>(R.id.tv_product_amount).apply {
                            text = "${it.toLong()}元"
                        }
                    } else {
                        val rawNumber = BigDecimal.valueOf(it).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
                        itemView.findViewById<TextView>(R.id.tv_product_amount).apply {
                            text = "${rawNumber}元"
                        }
                    }
                } ?: run {
                    itemView.findViewById<TextView>(R.id.tv_product_amount).apply {
                        text = "--"
                    }
                }
            } else {
                // Entries are matched by index, with 1 for rate, 2 for term and 3 for amount;
                // other indexes are skipped, and if two entries share an index the later one wins.
                view.forEach {
                    when (it.index) {
                        1 -> {
                            itemView.findViewById<TextView>(R.id.tv_product_rate_title)
                                .apply {
                                    text = it.key
                                }
                            // A null value leaves the rate text and color untouched while the
                            // title is still set.
                            it.value?.also { value ->
                                itemView.findViewById<TextView>(R.id.tv_product_rate).apply {
                                    setContent(value)
                                    // Color comes from the number before the first '%': "3.5%"
                                    // gives 3.5 and the first color, while "-1%" or non-numeric
                                    // text, read as 0.0, gives the second.
                                    setTextColor(if ((value.substringBefore("%").toDoubleOrNull()
                                                ?: 0.0) > 0) Color.parseColor("#ea4335") else Color.parseColor(
                                        "#019900"
                                    ))
                                }
                            }
                        }
                        2 -> {
                            itemView.findViewById<TextView>(R.id.tv_product_term_title)
                                .apply {
                                    text = it.key
                                }
                            // The value goes to setContent even when null.
                            itemView.findViewById<TextView>(R.id.tv_product_term)
                                .setContent(it.value)
                        }
                        3 -> {
                            itemView.findViewById<TextView>(R.id.tv_product_amount_title)
                                .apply {
                                    text = it.key
                                }
                            // Null or empty becomes null; a value that already holds 元 is kept,
                            // and any other gets 元 appended, so "5000" becomes "5000元".
                            val value = if (null == it.value || it.value!!.isEmpty()) {
                                null
                            } else if (it.value!!.contains("元")) {
                                it.value
                            } else {
                                "${it.value!!}元"
                            }
                            itemView.findViewById<TextView>(R.id.tv_product_amount)
                                .setContent(value)
                        }
                    }
                }
            }
            // Runs on every bind and keeps this holder out of the shared pool. Paths above leave
            // some views unset, such as the rate when incomeType is null, the term when
            // productTerm is null, and fields with no matching view entry, so a reused holder
            // would show old text there.
            setIsRecyclable(false)
        }
    }

}
