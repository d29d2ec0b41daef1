/*
 * Lets the user pick certificates from the full list fetched from the server and saves the pick on
 * back. Checkbox listeners edit the selection from the intent in place, the back press sends its
 * ids, and on success the list goes back to the caller. The fetched list is sorted by type and
 * kept in certList so the sticky headers can read each row's type by position.
 */
package com.syvonix.finocustomerservice.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.syvonix.finochat.components.recyclerview.BaseAdapter
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.repository.statistics.StatisticsManager
import com.syvonix.finochat.utils.Log
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.api.orderApi
import com.syvonix.finocustomerservice.model.Cert
import com.syvonix.finocustomerservice.model.UpdateSmartCardReq
import kotlinx.android.synthetic.main.activity_cert.*
import kotlinx.android.synthetic.main.item_cert.view.*
import kotlinx.android.synthetic.main.item_cert_header.view.*
import java.util.ArrayList

class CertActivity : BaseActivity() {

    /**
     * Selected certificates, changed in place by the checkbox listeners; what it holds at back
     * press is what gets saved and returned.
     */
    private val certs by lazy { intent.getParcelableArrayListExtra<Cert>("EXTRA_CERTS") }

    /**
     * Holds the rows in the same order as the adapter, since header lookups index it by adapter
     * position.
     */
    private var certList: List<Cert> = emptyList()

    /**
     * Back does not close the screen directly: it waits for the save, and both the success and the
     * failure path call finish.
     */
    override fun onBackPressed() {
        onDestroyDisposer.add(
                orderApi.updateSmartCard(req = UpdateSmartCardReq(certIds = certs.map { it.certId }))
                        .asyncIO()
                        .subscribe({
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("EXTRA_CERTS", ArrayList(certs.toList()))
                            })
                            // Each entry is type and name joined by an underscore, so bank/A and
                            // stock/B give bank_A,stock_B.
                            val certName = certs.map { it.type+"_"+it.name }
                            val name = certName.joinToString(",")
                            // Status is N with nothing selected and Y otherwise; both branches
                            // send the same event name and certificate string.
                            if(certs.isEmpty()){
                                StatisticsManager.onEvent("field",
                                    "me_studio_vc_certificate",
                                    "certificate" to name,
                                    "status" to "N")
                            }else{
                                StatisticsManager.onEvent("field",
                                    "me_studio_vc_certificate",
                                    "certificate" to name,
                                    "status" to "Y")
                            }
                            finish()
                        }, {
                            Log.e("CertActivity", it.localizedMessage)
                            // No result is set here, so the caller sees the screen as cancelled.
                            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
                            finish()
                        })
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cert)
        initToolBar(tb_cert)
        lateinit var certAdapter: BaseAdapter<Cert>
        rv_cert.layoutManager = LinearLayoutManager(this)
        rv_cert.addItemDecoration(StickyHeaderDecoration(CertHeaderAdapter()))
        certAdapter = BaseAdapter()
        certAdapter.apply {
            item(R.layout.item_cert, ::CertViewHolder, { item, _ ->
                itemView.tv_name.text = item.name
                // The checked state is set before the listener is attached, so binding never edits
                // certs; membership relies on Cert equality.
                itemView.cb_cert.isChecked = certs.contains(item)
                itemView.cb_cert.setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        certs.add(item)
                    } else {
                        certs.remove(item)
                    }
                }
            }, onClick = { item, _ ->
                itemView.cb_cert.isChecked = !certs.contains(item)
            })
        }
        rv_cert.adapter = certAdapter
        onDestroyDisposer.add(orderApi.allCerts().asyncIO()
                .subscribe({ list ->
                    certList = list.sortedWith(CertSortComparator())
                    certAdapter.add(certList)
                }, CertLoadErrorHandler))
    }

    inner class CertViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Holders are never reused, so rebinding a checkbox cannot fire a listener left from
            // another certificate and change the wrong entry.
            setIsRecyclable(false)
        }
    }

    inner class CertHeaderAdapter : StickyHeaderAdapter<BaseAdapter.ViewHolder> {
        override fun onCreateHeaderViewHolder(parent: ViewGroup): BaseAdapter.ViewHolder {
            return BaseAdapter.ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_cert_header, parent, false))
        }

        /**
         * Rows with the same id share one header, so the type sort keeps each group together;
         * bank, insurance and stock sort alphabetically into ids 0, 1 and 2.
         */
        override fun getHeaderId(position: Int): Long {
            return when (certList[position].type) {
                CertType.BANK.value -> 0
                CertType.INSURANCE.value -> 1
                CertType.STOCK.value -> 2
                else -> 3
            }
        }

        /**
         * Labels the header by the type of the row at position, with a fallback label for any
         * other type.
         */
        override fun onBindHeaderViewHolder(viewHolder: BaseAdapter.ViewHolder, position: Int) {
            val item = certList[position]
            val tag = when (item.type) {
                CertType.BANK.value -> "银行"
                CertType.INSURANCE.value -> "保险"
                CertType.STOCK.value -> "证券"
                else -> "未知"
            }
            viewHolder.itemView.tv_title.text = tag
        }

    }

    enum class CertType(val value: String) {
        BANK("bank"), INSURANCE("insurance"), STOCK("stock")
    }

}
