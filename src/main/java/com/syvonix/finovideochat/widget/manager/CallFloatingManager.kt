/*
 * Keeps two overlay views for a running call, one audio layout and one video layout, which are
 * inflated once when the object is first used and attached to the window manager together.
 * createFloatingWindow stores the call. If overlay permission is granted, it attaches both views
 * and resets them with that call; otherwise it shows a dialog that cannot be cancelled, and
 * onActivityResult retries the attach once the permission screen returns. show and hide choose
 * which view to toggle from the stored call, moving the shared full-screen RTC view into or out of
 * the video layout. destroyFloatingWindow clears and detaches both views.
 */
package com.syvonix.finovideochat.widget.manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.syvonix.finochat.repository.ThemeKit
import com.syvonix.finochat.services.ServiceFactory
import com.syvonix.finochat.utils.FloatWindowPermissionHelper
import com.syvonix.finovideochat.R
import com.syvonix.finovideochat.model.IFinCall
import com.syvonix.finovideochat.model.JitsiCall
import com.syvonix.finovideochat.model.SingleCall
import com.syvonix.finovideochat.view.CallFloatingAudioLayout
import com.syvonix.finovideochat.view.CallFloatingVideoLayout

import org.jetbrains.anko.alert
import org.matrix.androidsdk.call.IMXCall
import org.matrix.androidsdk.util.Log

object CallFloatingManager {

    /**
     * Holds the call last passed to createFloatingWindow. isAudioFloating reads this field, not
     * the argument given to show or hide.
     */
    private var call: IFinCall? = null
    private var isAudioFloating: Boolean? = null
    private lateinit var mWindowManager: WindowManager
    private lateinit var mCallFloatingAudioLayout: CallFloatingAudioLayout
    private lateinit var mCallFloatingVideoLayout: CallFloatingVideoLayout

    /**
     * Runs on first access of the object. The views are inflated from a ContextWrapper that
     * ThemeKit has styled, and they have no parent because they are added straight to the window
     * manager.
     */
    init {
        val context = ServiceFactory.getInstance().sessionManager.applicationContext
        mWindowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val flContext = ContextWrapper(ServiceFactory.getInstance().sessionManager.applicationContext)
        ThemeKit.apply(flContext)
        mCallFloatingAudioLayout = LayoutInflater.from(flContext).inflate(R.layout.layout_call_floating_audio, null, false) as CallFloatingAudioLayout
        mCallFloatingVideoLayout = LayoutInflater.from(flContext).inflate(R.layout.layout_call_floating_video, null, false) as CallFloatingVideoLayout
    }

    /**
     * Attaches each view only if it is not already attached, so repeated calls never add a view
     * twice, but both views are reset with the stored call every time. Exceptions are logged and
     * swallowed, so a failure on the audio view also skips the video view.
     */
    private fun addCallFloating() {
        Log.i("video", "添加悬浮窗")
        try {
            if (!mCallFloatingAudioLayout.isAttachedToWindow) {
                mWindowManager.addView(mCallFloatingAudioLayout, mCallFloatingAudioLayout.getWindowParams())
            }
            mCallFloatingAudioLayout.reset(call)

            if (!mCallFloatingVideoLayout.isAttachedToWindow) {
                mWindowManager.addView(mCallFloatingVideoLayout, mCallFloatingVideoLayout.getWindowParams())
            }
            mCallFloatingVideoLayout.reset(call)
        } catch (e: Exception) {
            Log.e("video", "CallFloatingManager - addCallFloating : ${e.localizedMessage}")
        }
    }

    /**
     * Returns true for a JitsiCall. For a SingleCall it returns true when the call is not video,
     * or when it is incoming and still ready or ringing, so an unanswered incoming video call uses
     * the audio view. It returns null for other call types or a SingleCall without an inner call,
     * and show and hide then do nothing.
     */
    private fun isAudioFloating(): Boolean? {
        return if (call is JitsiCall) {
            true
        } else if (call is SingleCall) {
            (call as? SingleCall)?.call?.let { call ->
                !call.isVideo || (call.isIncoming && setOf(IMXCall.CALL_STATE_READY, IMXCall.CALL_STATE_RINGING).contains(call.callState))
            }
        } else null
    }

    /**
     * Clears and detaches the video view before the audio view. Each removeView is guarded by
     * isAttachedToWindow, so with nothing attached this only clears the layouts.
     */
    private fun removeCallFloating() {
        Log.i("video", "移除悬浮窗")
        try {
            mCallFloatingVideoLayout.clear()
            if (mCallFloatingVideoLayout.isAttachedToWindow) {
                mWindowManager.removeView(mCallFloatingVideoLayout)
            }
            mCallFloatingAudioLayout.clear()
            if (mCallFloatingAudioLayout.isAttachedToWindow) {
                mWindowManager.removeView(mCallFloatingAudioLayout)
            }
        } catch (e: Exception) {
            Log.e("video", "CallFloatingManager - removeCallFloating : ${e.localizedMessage}")
        }
    }

    /**
     * A null call returns early and leaves the stored call unchanged.
     */
    fun createFloatingWindow(activity: Activity, call: IFinCall?) {
        if (call == null) {
            Log.d("video", "createFloatingWindow invalid call")
            return
        }
        Log.d("video", "createFloatingWindow call : ${call.mode}")
        CallFloatingManager.call = call
        if (FloatWindowPermissionHelper.checkPermission(activity)) {
            addCallFloating()
        } else {
            // From API 23 (M) the positive button opens the overlay permission screen; below that
            // it only closes the dialog. The built dialog is made non-cancelable so that it closes
            // only through its buttons.
            val dialog =
                    activity.alert("你的手机没有授权获取浮窗权限，音视频通话最小化不能正常使用，请前往应用权限设置打开浮窗权限") {
                        title = "浮窗权限未获取"
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            positiveButton("前往打开权限"){
                                FloatWindowPermissionHelper.toOverLayPermissionActivity(activity)
                            }
                        } else {
                            positiveButton("知道了"){}
                        }
                        negativeButton("取消") {
                            it.cancel()
                        }
                    }.build() as AlertDialog
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    fun destroyFloatingWindow() {
        removeCallFloating()
    }

    fun hide(call: IFinCall?) {
        Log.i("video", "隐藏悬浮窗 : ${call?.info()}")
        // Acts only on a valid call, but the view to hide is chosen from the stored call rather
        // than from this argument.
        if (call?.isValid == true) {
            isAudioFloating()?.let { active ->
                if (active) {
                    mCallFloatingAudioLayout
                } else {
                    // Detaches the shared full-screen RTC view from the video layout before hiding
                    // it; show adds it back.
                    if (VideoCallConfigurationManager.mFullScreenRTCView != null) {
                        mCallFloatingVideoLayout.removeView(VideoCallConfigurationManager.mFullScreenRTCView)
                    }
                    mCallFloatingVideoLayout
                }.hide()
            }
        }
    }

    /**
     * True if either layout is VISIBLE, whether or not it is attached to the window.
     */
    fun isShowing(): Boolean {
        return mCallFloatingAudioLayout.visibility == View.VISIBLE || mCallFloatingVideoLayout.visibility == View.VISIBLE
    }

    @SuppressLint("NewApi")
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles only request 1111. When the permission check passes, or the device is on API 26
        // or higher, both views are attached. Below 26, a failed check shows a toast and returns.
        if (requestCode == 1111) {
            if (FloatWindowPermissionHelper.checkPermission(activity)) {
                Log.d("video", "有悬浮窗权限")
            } else if (android.os.Build.VERSION.SDK_INT < 26) {
                Log.w("video", "没有悬浮窗权限")
                Toast.makeText(ServiceFactory.getInstance().sessionManager.applicationContext, "没有悬浮窗权限", Toast.LENGTH_SHORT).show()
                return
            }
            addCallFloating()
        }
    }

    fun show(context: Context, call: IFinCall?) {
        Log.i("video", "显示悬浮窗 : ${call?.info()}")
        // Without overlay permission nothing is shown and only a warning is logged.
        if (FloatWindowPermissionHelper.checkPermission(context)) {
            if (call?.isValid == true) {
                isAudioFloating()?.let { active ->
                    if (active) {
                        mCallFloatingAudioLayout
                    } else {
                        Log.d("video", "${CallsManager.getActiveSingleCall()?.isIncoming} && ${CallsManager.getActiveSingleCall()?.callState})")
                        // Before a video-mode show, hands the full-screen RTC view from
                        // VideoCallConfigurationManager to the video layout, the reverse of the
                        // removal in hide.
                        if (VideoCallConfigurationManager.mFullScreenRTCView != null) {
                            mCallFloatingVideoLayout.addCallView(VideoCallConfigurationManager.mFullScreenRTCView)
                        }
                        mCallFloatingVideoLayout

                    }.show()
                }
            }
        } else {
            Log.w("video", "没有悬浮窗权限")
        }
    }

}
