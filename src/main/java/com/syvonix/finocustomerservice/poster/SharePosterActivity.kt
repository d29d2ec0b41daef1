package com.syvonix.finocustomerservice.poster

import android.os.Bundle
import android.widget.FrameLayout
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi

/**
 * /finocustomerservice/sharePosterActivity: shows SharePosterFragment with this screen's extras as
 * its arguments. Given only EXTRA_POSTER_TYPE_ID (the workbench's exclusive poster), the template of
 * that type is read from the order API first.
 */
class SharePosterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.work_poster_function)
        setContentView(FrameLayout(this).apply { id = R.id.fl_share_poster })
        val args = intent.extras ?: Bundle()
        if (args.containsKey("EXTRA_TEMPLATE")) {
            show(args)
            return
        }
        val type = args.getInt("EXTRA_POSTER_TYPE_ID", -1)
        onDestroyDisposer + orderApi.posterTemplates().asyncIO().subscribe({ templates ->
            templates.find { it.posterTypeId == type }?.let { show(Bundle(args).apply { putSerializable("EXTRA_TEMPLATE", it) }) }
        }, { Log.e("SharePosterActivity", it.localizedMessage ?: "") })
    }

    private fun show(args: Bundle) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_share_poster, SharePosterFragment().apply { arguments = args })
                .commit()
    }
}
