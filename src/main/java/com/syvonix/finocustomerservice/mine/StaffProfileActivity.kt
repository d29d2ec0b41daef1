/*
 * Wires every row's click in onCreate, then fetches the signed-in staff's details on each
 * onResume. show() stores the result in worker and writes every row's description. All clicks go
 * through row(), which does nothing until a first fetch has filled worker, so taps made before the
 * response arrives are dropped. The text rows open ProfileEditActivity; status, certificates and
 * QR code each open their own screen.
 */
package com.syvonix.finocustomerservice.mine

import android.content.Intent
import android.os.Bundle
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.components.widget.TextItemView
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Worker
import org.jetbrains.anko.startActivity

/**
 * The staff's own card from the order API, one row a field; each row opens the screen that
 * changes it, and the card is read again on return.
 */
class StaffProfileActivity : BaseActivity() {
    /**
     * Null until the first successful fetch; after that it holds the last card fetched, and every
     * row click reads it.
     */
    private var worker: Worker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_profile)
        initToolBar(findViewById(R.id.tb_staff_profile))
        // A missing power or online is passed on as true, matching show(), which treats only an
        // explicit false as refusing orders.
        row(R.id.tiv_status) { EmployeeStatusActivity.start(this, it.power ?: true, it.online ?: true) }
        edit(R.id.tiv_name, ProfileEditActivity.ACTION_NAME)
        edit(R.id.tiv_job, ProfileEditActivity.ACTION_JOB)
        edit(R.id.tiv_phone, ProfileEditActivity.ACTION_PHONE)
        edit(R.id.tiv_wechat, ProfileEditActivity.ACTION_WECHAT)
        edit(R.id.tiv_department, ProfileEditActivity.ACTION_DEPARTMENT)
        edit(R.id.tiv_no, ProfileEditActivity.ACTION_NO)
        edit(R.id.tiv_hotline, ProfileEditActivity.ACTION_HOTLINE)
        row(R.id.tiv_certs) {
            // The certificates go as an ArrayList, empty when the card has none; the refreshed
            // card comes from onResume once this screen is back in front.
            startActivityForResult(Intent(this, CertActivity::class.java).putExtra("EXTRA_CERTS", ArrayList(it.certs.orEmpty())), 0)
        }
        row(R.id.tiv_qr_code) { startActivity<MyQrCodeActivity>() }
    }

    override fun onResume() {
        super.onResume()
        // With no session there is no id to ask for, so the fetch is skipped and the rows keep
        // what they show.
        val me = ServiceFactory.getInstance().sessionManager.currentSession?.myUserId ?: return
        // The subscription is disposed with the activity; a failure is only logged, so worker and
        // the rows stay as they were.
        onDestroyDisposer.add(orderApi.getStaffDetails(me).asyncIO().subscribe({ show(it) }, {
            Log.e("StaffProfileActivity", it.localizedMessage ?: "")
        }))
    }

    private fun row(id: Int, open: (Worker) -> Unit) {
        // A click before worker is set does nothing.
        findViewById<TextItemView>(id).setOnClickListener { worker?.let(open) }
    }

    /** A field ProfileEditActivity edits: it gets the row's title and what the row shows. */
    private fun edit(id: Int, action: String) {
        // The view is looked up once, but the lambda reads its title and description at click
        // time, so the editor gets what show() last wrote.
        val item = findViewById<TextItemView>(id)
        row(id) {
            startActivityForResult(Intent(this, ProfileEditActivity::class.java)
                    .putExtra(ProfileEditActivity.EXTRA_TITLE, item.title)
                    .putExtra(ProfileEditActivity.EXTRA_CONTENT, item.description)
                    .putExtra(ProfileEditActivity.EXTRA_ACTION, action), 0)
        }
    }

    private fun show(worker: Worker) {
        // It is stored first, so any click after this response sees the new card.
        this.worker = worker
        val unset = getString(R.string.unset)
        // A null or empty value shows placeholder, which is the unset text by default; for
        // example, a null phone shows the unset text.
        fun set(id: Int, value: String?, placeholder: String = unset) {
            findViewById<TextItemView>(id).description = if (value.isNullOrEmpty()) placeholder else value
        }
        set(R.id.tiv_status, getString(when {
            // power false wins over online: with power=false and online=true the row still shows
            // can_not_accept_order, and with both null it shows accept_order.
            worker.power == false -> R.string.can_not_accept_order
            worker.online == false -> R.string.reject_order
            else -> R.string.accept_order
        }))
        set(R.id.tiv_name, worker.name, getString(R.string.empty_name_hint))
        set(R.id.tiv_job, worker.position, getString(R.string.empty_job_hint))
        set(R.id.tiv_phone, worker.phone)
        set(R.id.tiv_wechat, worker.wechat)
        set(R.id.tiv_department, worker.department)
        set(R.id.tiv_no, worker.jobNo)
        set(R.id.tiv_hotline, worker.hotline)
        set(R.id.tiv_certs, worker.certs?.joinToString("、") { it.name }, "")
    }
}
