@file:JvmName("AppletKt")

package com.syvonix.finochat.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.lib.applet.api.AppletContext
import com.syvonix.lib.applet.api.menu.MenuButtonApi
import com.syvonix.lib.applet.api.video.VideoApi
import com.syvonix.lib.applet.client.FinAppClient
import com.syvonix.lib.applet.interfaces.IApi

/** The app's extension APIs, made for each mini-app screen the host opens. */
internal object AppletApis : FinAppClient.ExtensionApis {
    override fun getRegisterExtensionApis(activity: Activity, appletContext: AppletContext): List<IApi> =
            listOf(MenuButtonApi(activity), VideoApi(activity, appletContext))

    override fun getRegisterExtensionWebApis(activity: Activity, appletContext: AppletContext): List<IApi> =
            listOf(MenuButtonApi(activity))
}

/** Opens mini-app appId at its page path, handing the page query ("a=b&c=d"). */
fun startApplet(context: Context, appId: String, path: String, query: String) {
    FinAppClient.setExtensionApis(AppletApis)
    FinAppClient.startApplet(context, appId, path, query)
}

@JvmName("startAppletFrom")
fun Context.startApplet(appId: String, path: String, query: String) = startApplet(this, appId, path, query)

/** Whether a mini-program card can be shared: WeChat is installed. */
fun canShareApplet(): Boolean = try {
    ServiceFactory.getInstance().sessionManager.applicationContext.packageManager.getPackageInfo("com.tencent.mm", 0) != null
} catch (e: PackageManager.NameNotFoundException) {
    false
}
