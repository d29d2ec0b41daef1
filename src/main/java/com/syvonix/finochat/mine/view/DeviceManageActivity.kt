package com.syvonix.finochat.mine.view

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.AppUtils

/**
 * The devices signed in to this account: this one, with its name and device id.
 */
class DeviceManageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.setting_devices)
        val credentials = ServiceFactory.getInstance().sessionManager.currentSession?.credentials
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
            listOfNotNull(credentials?.let { "${AppUtils.getDeviceDisplayName()}\n${it.deviceId}" }))
        setContentView(list)
    }
}
