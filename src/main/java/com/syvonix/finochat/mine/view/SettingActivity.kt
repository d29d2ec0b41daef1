/*
 * A settings screen that connects each settings row to its action and hides rows based on app
 * config and license flags. onCreate does all the wiring. The notification switch is kept in step
 * with SettingViewModel through Rx streams, and the cache size is read on IO and read again after
 * clearing. The update row asks the server for versions and passes the first entry to
 * handleVersion, which compares it with the SDK version through isNewerVersion. Logout and
 * feedback taps are throttled, and logout sends a "fino.logout" event before logging the account
 * out. A local THEME_CHANGED broadcast recreates the activity; its receiver is registered at the
 * end of onCreate and removed in onDestroy.
 */
package com.syvonix.finochat.mine.view

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.syvonix.finochat.components.content.gotoLaunch
import com.syvonix.finochat.components.utils.asyncIO
import com.syvonix.finochat.finsdkcore.client.FinoChatSDKCoreClient
import com.syvonix.finochat.mine.R
import com.syvonix.finochat.mine.viewmodel.SettingViewModel
import com.syvonix.finochat.model.version.Data
import com.syvonix.finochat.modules.base.BaseActivity
import com.syvonix.finochat.modules.common.WebViewActivity
import com.syvonix.finochat.rest.cloudSecretApi
import com.syvonix.finochat.services.IPushManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.Log
import com.syvonix.utility.views.LoadingDialog
import com.google.android.material.snackbar.Snackbar
import com.jakewharton.rxbinding2.view.clicks
import com.jakewharton.rxbinding2.widget.checkedChanges
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fc_activity_setting.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() {
    /**
     * Created on first use without locking (LazyThreadSafetyMode.NONE); only the update check
     * shows and dismisses it.
     */
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialog(this, "加载中")
    }

    /**
     * Assigned in onCreate before any stream that uses it is subscribed.
     */
    private lateinit var viewModel: SettingViewModel

    /**
     * There are three outcomes. With no entry, a no-version toast shows. When a known SDK version
     * is not exceeded by the entry, an up-to-date toast shows. Otherwise, including when the SDK
     * version is null, a dialog opens, and its positive button sends the entry's url to an
     * ACTION_VIEW activity.
     */
    private fun handleVersion(data: Data?) {
        if (data == null) {
            Toast.makeText(this, "没有找到合适升级版本", Toast.LENGTH_SHORT).show()
        } else {
            val sdkVersion = ServiceFactory.getInstance().options.sdkVersion
            // Example: server "2.1.0" against SDK "2.0.9" is newer, so the dialog shows. A null or
            // empty server version counts as not newer, so the up-to-date toast shows.
            if (sdkVersion != null && !isNewerVersion(data.version, sdkVersion)) {
                Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            } else {
                AlertDialog.Builder(this).apply {
                    setTitle("发现了新版本：${data.version}")
                    setMessage(data.remarks)
                    setPositiveButton("前去更新") { _, _ ->
                        val intent = Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(data.url))
                        startActivity(intent)
                    }
                    setNegativeButton("取消") { _, _ ->

                    }
                    show()
                }
            }
        }
    }

    // Compares dotted numeric versions, ignoring any suffix after '-' or '_'.
    private fun isNewerVersion(serverVersion: String?, sdkVersion: String): Boolean {
        // An empty version on either side is never treated as newer.
        if (TextUtils.isEmpty(serverVersion) || TextUtils.isEmpty(sdkVersion)) {
            return false
        }

        // Example: "2.1.0-beta" becomes "2.1.0" and "2.1_7" becomes "2.1"; a string with neither
        // character is kept whole.
        val lastVersion = serverVersion!!.substringBefore("-").substringBefore("_")
        val currentVersion = sdkVersion.substringBefore("-").substringBefore("_")

        // Splits on dots and drops trailing empty pieces, such as the one from "2.1.". A
        // non-numeric piece makes Integer.parseInt below throw NumberFormatException, which this
        // method does not catch.
        val lastVs = lastVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val currentVs = currentVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        // With equal segment counts, the first segment that differs decides. If every segment is
        // equal, the method falls through to false. So "1.2.3" against "1.2.0" returns true at
        // index 2, and "1.2.3" against itself returns false.
        if (lastVs.size == currentVs.size) {
            for (i in lastVs.indices) {
                val lv = Integer.parseInt(lastVs[i])
                val cv = Integer.parseInt(currentVs[i])
                if (lv > cv) {
                    return true
                } else if (lv < cv) {
                    return false
                }
            }
        } else if (lastVs.size > currentVs.size) {
            loop@
            for (i in currentVs.indices) {
                val lv = Integer.parseInt(lastVs[i])
                val cv = Integer.parseInt(currentVs[i])
                if (lv > cv) {
                    return true
                } else if (lv < cv) {
                    return false
                } else {
                    if (i == currentVs.size - 1) {
                        for (j in i + 1 until lastVs.size) {
                            if (Integer.parseInt(lastVs[j]) != 0) {
                                return true
                            } else if (j == lastVs.size - 1) {
                                return false
                            }
                        }
                        return true
                    } else {
                        continue@loop
                    }
                }
            }
        } else {
            // When the server has fewer segments, only the shared prefix is compared, and an equal
            // prefix returns false at the last server segment. So "1.3" against "1.2.5" is true,
            // but "1.2" against "1.2.5" is false.
            for (i in lastVs.indices) {
                val lv = Integer.parseInt(lastVs[i])
                val cv = Integer.parseInt(currentVs[i])
                if (lv > cv) {
                    return true
                } else if (lv < cv) {
                    return false
                } else if (i == lastVs.size - 1) {
                    return false
                }
            }
        }

        return false
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fc_activity_setting)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolBar(toolbar)

        viewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

        // Writes the stored state into the switch without raising a change event, so it does not
        // feed the checkedChanges stream below. skipInitialValue there likewise keeps the switch's
        // state at subscription from being sent back as an update.
        viewModel.isNotificationRemined.bindToLifecycle(this)
            .subscribe { isRemined ->
                switch_button.switchButton.setCheckedImmediatelyNoEvent(isRemined)
            }

        // Clicks are observed on the main thread, the update runs on IO, and the returned state is
        // applied back without raising a new change event. The app's pusher on the chat server
        // follows it: registered again when on, removed when off.
        switch_button.switchButton.checkedChanges()
            .skipInitialValue()
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .flatMap { viewModel.updateIsNotificationRemined(it) }
            .bindToLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                switch_button.switchButton.setCheckedNoEvent(result)
                // If ARouter yields no IPushManager, the push step is skipped, but the switch
                // still takes the returned state.
                ARouter.getInstance().navigation(IPushManager::class.java)?.run {
                    if (result) initPushService(applicationContext) else unregisterPushService(applicationContext)
                }
            }
        font_setting.setOnClickListener {
            startActivity<FontSettingActivity>()
        }
        theme_setting.visibility = View.VISIBLE
        theme_setting.setOnClickListener {
            startActivity<ThemeSettingActivity>()
        }
        // The user confirms first. clearCache then reports success as a Boolean, shown in a
        // Snackbar anchored to the toolbar, and the cache size is read again so the row shows the
        // new size. The positive button is coloured red after show(), because AlertDialog only
        // hands out its buttons once shown.
        clear_cache.setOnClickListener {
            alert(Appcompat) {
                message = "确认清除缓存?"

                positiveButton("清除") {
                    viewModel.clearCache(this@SettingActivity)
                        .doOnSuccess { result ->
                            val msg = if (result) {
                                "清除成功"
                            } else {
                                "清除失败"
                            }
                            Snackbar.make(toolbar, msg, Snackbar.LENGTH_SHORT).show()
                        }
                        .flatMapObservable { viewModel.cacheSize(this@SettingActivity) }
                        .bindToLifecycle(this@SettingActivity)
                        .subscribe {
                            clear_cache.setDescription(it)
                        }
                }
                negativeButton(android.R.string.cancel) {

                }
            }.show()
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(Color.RED)
        }
        // Initial cache size, read on IO and written to the row's description on the main thread.
        viewModel
                .cacheSize(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe {
                    clear_cache.setDescription(it)
                }

        // Shown only when the config's mine.deviceManagement flag is true.
        device_manage.visibility =
                if (ServiceFactory.getInstance().options.appConfig.mine.deviceManagement) View.VISIBLE else View.GONE
        device_manage.setOnClickListener {
            startActivity<DeviceManageActivity>()
        }

        // Shown only when the license enables end-to-end encryption.
        securitySetting.visibility =
                if (FinoChatSDKCoreClient.getInstance().finoLicenseService().feature.isE2EEncryption) View.VISIBLE else View.GONE
        securitySetting.setOnClickListener {
            startActivity<SecurityE2EActivity>()
        }

        // With update checking on, the row shows the SDK version and a tap queries the server; the
        // loading dialog is dismissed on both success and error. With it off, the row is
        // relabelled as version information and gets no click handler.
        if (ServiceFactory.getInstance().options.appConfig.mine.updateCheck) {
            updateCheck.setDescription(ServiceFactory.getInstance().options.sdkVersion)
            updateCheck.setOnClickListener {
                cloudSecretApi.updateVersion()
                        .asyncIO()
                        .doOnSubscribe { loadingDialog.show("正在检查更新") }
                        .doOnError { loadingDialog.dismiss() }
                        .doOnSuccess { loadingDialog.dismiss() }
                        .bindToLifecycle(this)
                        .subscribe({ response ->
                            val data = response?.data?.firstOrNull()
                            // A null response or an empty data list passes null here, which leads
                            // to the no-version toast.
                            handleVersion(data)
                        }, { throwable ->
                            Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show()
                            // Network or parsing failures only show a toast and are logged; the
                            // row stays usable for another try.
                            Log.e("SettingActivity", "updateCheck", throwable)
                        })
            }
        } else {
            updateCheck.setTitle("版本信息")
            updateCheck.setDescription(ServiceFactory.getInstance().options.sdkVersion)
        }
        // Shown only when the config's mine.aboutUs flag is true; the tap routes by ARouter path.
        aboutUs.visibility =
                if (ServiceFactory.getInstance().options.appConfig.mine.aboutUs) View.VISIBLE else View.GONE
        aboutUs.setOnClickListener { v ->
            ARouter.getInstance().build("/finoaboutus/aboutUsActivity").navigation(this@SettingActivity)
        }
        // throttleFirst lets only the first tap in each one-second window open the confirmation
        // dialog.
        logout.clicks()
                .bindToLifecycle(this)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    alert(Appcompat, R.string.finomine_confirm_quit) {
                        positiveButton("退出") {
                            // The payload holds this activity plus the current session's
                            // credential payload, copied in before logout() is called.
                            // currentSession!! throws if there is no session.
                            val payload = hashMapOf<String, Any>()
                            payload["activity"] = this@SettingActivity

                            ServiceFactory.getInstance().run {
                                payload.putAll(sessionManager.currentSession!!.credentials.payload ?: mutableMapOf())
                                notificationManager.notifyEvent("fino.logout", payload)
                                accountManager.logout()
                                // gotoLaunch runs only when nothing observes "fino.logout".
                                if (!notificationManager.hasObserver("fino.logout")) {
                                    this@SettingActivity.applicationContext.gotoLaunch()
                                }
                            }
                        }
                        negativeButton(R.string.cancel) {

                        }
                    }.show()
                            .getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(Color.RED)
                }

        // When the config turns off password change, the row is hidden and gets no listener.
        if (!ServiceFactory.getInstance().options.appConfig.mine.changePassword) {
            changePassword.visibility = View.GONE
        } else {
            changePassword.setOnClickListener {
                startActivity<ChangePwdActivity>()
            }
        }

        feedback.visibility =
                if (ServiceFactory.getInstance().options.appConfig.setting.feedback) View.VISIBLE else View.GONE

        // Visibility follows the setting.feedback flag. The click stream is bound either way, but
        // a hidden row receives no taps.
        feedback.clicks()
            .bindToLifecycle(this)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                // The feedback page path, with screenshots turned on, is appended to the trimmed
                // API base URL and opened in WebViewActivity.
                val url = ServiceFactory.getInstance().options.apiURLTrimmed + "/complaint/report/h5/#/feedback?withScreenShot=true"
                WebViewActivity.start(this, url, "全局反馈")
            }

        // Registered last in onCreate and removed in onDestroy, so THEME_CHANGED only reaches this
        // activity while it is alive.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(themeReceiver, IntentFilter("THEME_CHANGED"))
    }

    /**
     * Set up when the instance is built, before onCreate runs, so it is ready to register. Any
     * THEME_CHANGED broadcast recreates the activity; the intent's contents are ignored.
     */
    private val themeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            recreate()
        }
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate, so the
        // receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(themeReceiver)
        super.onDestroy()
    }
}
