/*
 * onCreate starts two independent fetches. One puts the staff details into worker; the other gets
 * the poster templates and keeps only those of PRODUCT type. A tap remembers the template in
 * chosen and opens the product picker. onActivityResult then sends the template, the product and
 * the staff's card fields to SharePosterActivity. Because the fetches are independent, worker may
 * still be null when a product comes back, and the staff fields are then sent empty or null.
 */
package com.syvonix.finocustomerservice.poster

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Product
import com.syvonix.finocustomerservice.model.Template
import com.syvonix.finocustomerservice.model.TemplateTypeId
import com.syvonix.finocustomerservice.model.Worker

/**
 * /finocustomerservice/posterActivity, the workbench's marketing posters: the product poster
 * templates of the order API; a template, then a product from ProductPickerActivity, make the
 * share poster of the signed-in staff.
 */
class PosterActivity : BaseActivity() {
    /**
     * Holds only the filtered templates; the adapter is built from this same list, so a tapped
     * position indexes straight into it.
     */
    private var templates: List<Template> = emptyList()
    private var chosen: Template? = null
    private var worker: Worker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.work_poster_function)
        val list = ListView(this)
        list.id = R.id.lv_poster_templates
        setContentView(list)
        list.setOnItemClickListener { _, _, position, _ ->
            chosen = templates[position]
            startActivityForResult(Intent(this, ProductPickerActivity::class.java), 0)
        }
        val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId.orEmpty()
        // A failure is ignored and worker stays null.
        onDestroyDisposer + orderApi.getStaffDetails(me).asyncIO().subscribe({ worker = it }, {})
        onDestroyDisposer + orderApi.posterTemplates().asyncIO().subscribe({ all ->
            templates = all.filter { it.posterTypeId == TemplateTypeId.PRODUCT.value }
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, templates.map { it.name.orEmpty() })
        }, {})
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The product is read before the result check; a cancelled pick or a missing product
        // returns without opening anything.
        val product = data?.getParcelableExtra<Product>("EXTRA_PRODUCT")
        if (resultCode != Activity.RESULT_OK || product == null) return
        // The role sent is the first of roles, and EXTRA_REASON and EXTRA_URL always go empty from
        // this screen.
        startActivity(Intent(this, SharePosterActivity::class.java)
                .putExtra("EXTRA_TEMPLATE", chosen)
                .putExtra("EXTRA_PRODUCT", product)
                .putExtra("EXTRA_REASON", "")
                .putExtra("EXTRA_NAME", worker?.name.orEmpty())
                .putExtra("EXTRA_ROLE", worker?.roles?.firstOrNull().orEmpty())
                .putExtra("EXTRA_COMPANY", worker?.company?.name)
                .putExtra("EXTRA_DEPARTMENT", worker?.department)
                .putExtra("EXTRA_PHONE", worker?.phone)
                .putExtra("EXTRA_URL", ""))
    }
}
