/*
 * Builds a RecyclerView with a linear layout manager and a ProductAdapter in code. It then fills
 * the list from orderApi.searchProducts, using the "keyword" extra, or an empty string when that
 * extra is absent.
 */
package com.syvonix.finocustomerservice.poster

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.ProductSearchReq

/** Lists the products a poster can recommend; a tap hands the product back (EXTRA_PRODUCT). */
class ProductPickerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.choose_product)
        val list = RecyclerView(this)
        list.id = R.id.rv_products
        list.layoutManager = LinearLayoutManager(this)
        val adapter = ProductAdapter(this)
        list.adapter = adapter
        setContentView(list)
        // The result is copied into an ArrayList for setProducts; a failed search is ignored, so
        // the list stays empty.
        onDestroyDisposer + orderApi.searchProducts(ProductSearchReq(intent.getStringExtra("keyword") ?: ""))
                .asyncIO().subscribe({ adapter.setProducts(ArrayList(it)) }, {})
    }
}
