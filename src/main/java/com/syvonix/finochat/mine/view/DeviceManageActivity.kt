/*
 * Fetches the account's device list from the current session and shows one row per device. Tapping
 * another device asks for confirmation, deletes it through the session, and reloads the list on
 * success. Tapping this device does nothing.
 */
package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.matrix.androidsdk.rest.callback.SimpleApiCallback
import org.matrix.androidsdk.rest.model.sync.DeviceInfo
import org.matrix.androidsdk.rest.model.sync.DevicesListResponse

/**
 * The devices signed in to this account, as the chat server lists them (by name, or by id when they
 * have none), this one marked. Another one can be removed, which signs it out.
 */
class DeviceManageActivity : BaseActivity() {
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.setting_devices)
        list = ListView(this)
        setContentView(list)
        load()
    }

    private fun load() {
        // With no session the list stays empty.
        val session = ServiceFactory.getInstance().sessionManager.currentSession ?: return
        session.getDevicesList(object : SimpleApiCallback<DevicesListResponse>(this) {
            override fun onSuccess(info: DevicesListResponse) {
                // This device is found by comparing ids with the session's credentials.
                val mine = session.credentials.deviceId
                // Example: name "Phone" and id "ABC" show on two lines, plus the suffix if it is
                // this device. A device with no name shows its id alone.
                list.adapter = ArrayAdapter(this@DeviceManageActivity, android.R.layout.simple_list_item_1,
                    info.devices.map { listOfNotNull(it.display_name, it.device_id).joinToString("\n") + if (it.device_id == mine) "（本机）" else "" })
                // Positions match info.devices because the rows are mapped from it in order.
                list.setOnItemClickListener { _, _, position, _ ->
                    if (info.devices[position].device_id != mine) remove(info.devices[position])
                }
            }
        })
    }

    private fun remove(device: DeviceInfo) {
        alert(Appcompat, "移除设备“${device.display_name ?: device.device_id}”？该设备将退出登录。") {
            positiveButton("移除") {
                ServiceFactory.getInstance().sessionManager.currentSession?.deleteDevice(device.device_id,
                    object : SimpleApiCallback<Void>(this@DeviceManageActivity) {
                        // Fetching the list again drops the removed device from view.
                        override fun onSuccess(info: Void?) = load()
                    })
            }
            negativeButton(R.string.cancel) {}
        }.show()
    }
}
