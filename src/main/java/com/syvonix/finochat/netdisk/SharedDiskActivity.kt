package com.syvonix.finochat.netdisk

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.finochat.components.recyclerview.twoLineRows
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.mine.viewmodel.SettingViewModel
import com.syvonix.finochat.model.room.MediaViewerData
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.MediaViewerActivity
import com.syvonix.finochat.rest.api
import com.syvonix.finocustomerservice.R
import com.syvonix.finocustomerservice.utils.FieldValidator
import io.reactivex.Observable
import retrofit2.http.GET

/** A file of the shared disk: its net-disk id, name, size in bytes and type. */
data class NetDiskFile(val netdiskId: String, val name: String?, val size: Long?, val mime: String?)

/** The shared disk of the app's backend. */
interface SharedDiskApi {
    @GET("netdisk/shared")
    fun files(): Observable<List<NetDiskFile>>
}

/**
 * /finonetdisk/sharedDisk: the shared disk's files, name and size; a tap on a picture shows it in the
 * media viewer. Extras: roomId, the room it was opened from (empty from the workbench), and
 * sharedDiskPermission and hasCustomer, which its callers pass for sharing files, not offered here.
 */
class SharedDiskActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.netdisk_shared_title)
        val roomId = intent.getStringExtra("roomId").orEmpty()
        val list = RecyclerView(this)
        list.id = R.id.rv_shared_disk
        setContentView(list)
        val adapter = list.twoLineRows<NetDiskFile>({ it.name to SettingViewModel.formatSize(it.size ?: 0) }) { file ->
            if (file.mime.orEmpty().startsWith("image/")) {
                MediaViewerActivity.start(this, MediaViewerData("", roomId, FieldValidator.buildImageUrl(file.netdiskId), file.mime.orEmpty()), 0, null)
            }
        }
        onDestroyDisposer + api<SharedDiskApi>().files().asyncIO().subscribe({ adapter.add(it) }, {})
    }
}
