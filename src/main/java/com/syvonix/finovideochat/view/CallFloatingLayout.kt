/*
 * Shows a small call panel in a system overlay window that the user can drag around the screen and
 * tap to return to the call screen. The init block fills in the window parameters and installs a
 * touch listener that moves the window on drag and reports taps into a subject. reset binds a call
 * and subscribes to that subject, so taps have no effect until reset has run. show, hide and clear
 * only change visibility; this class never adds itself to the window manager.
 */
package com.syvonix.finovideochat.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.RelativeLayout
import com.syvonix.finovideochat.model.IFinCall
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import org.matrix.androidsdk.util.Log

@SuppressLint("ViewConstructor")
open class CallFloatingLayout @JvmOverloads constructor(context: Context,
                                                        attrs: AttributeSet? = null,
                                                        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Declared above the init block so it is already set when init calls initWindowParams,
     * including a subclass override that reads it; the same holds for mWindowParams below.
     */
    protected var mWindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    protected var mWindowParams =
            WindowManager.LayoutParams()

    /**
     * Carries one true per tap from the touch listener to the subscription made in
     * subscribeTouchSubject.
     */
    private val touchSubject = PublishSubject.create<Boolean>()

    @get:JvmName("getCall")
    internal var call: IFinCall? = null

    /**
     * Raw screen coordinates of the last press, compared with the release point to tell a tap from
     * a drag.
     */
    private var actionDownX = 0
    private var actionDownY = 0
    /**
     * Raw coordinates of the previous press or move event, used to turn each move into a delta.
     */
    private var actionMoveBeforeX = 0
    private var actionMoveBeforeY = 0

    fun getWindowParams(): WindowManager.LayoutParams {
        return mWindowParams
    }

    init {
        initWindowParams()
        actionDownX = 0
        actionDownY = 0
        actionMoveBeforeX = 0
        actionMoveBeforeY = 0
        this.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    mWindowParams.apply {
                        // Moves the window by the distance the finger travelled since the last
                        // event, e.g. a previous rawX of 200 and a current one of 230 shift x by
                        // 30.
                        x += (event.rawX.toInt() - actionMoveBeforeX)
                        y += (event.rawY.toInt() - actionMoveBeforeY)
                    }
                    mWindowManager.updateViewLayout(this, mWindowParams)
                    actionMoveBeforeX = event.rawX.toInt()
                    actionMoveBeforeY = event.rawY.toInt()
                }
                MotionEvent.ACTION_DOWN -> {
                    actionDownX = event.rawX.toInt()
                    actionDownY = event.rawY.toInt()
                    // Starting the move baseline at the press point keeps the first move from
                    // making the window jump.
                    actionMoveBeforeX = actionDownX
                    actionMoveBeforeY = actionDownY
                }
                MotionEvent.ACTION_UP -> {
                    // A release close to the press point counts as a tap
                    if (abs(event.rawX.toInt() - actionDownX) < 5 && abs(event.rawY.toInt() - actionDownY) < 5) {
                        touchSubject.onNext(true)
                    }
                }
            }
            // Consuming every event keeps the move and up events of the gesture coming to this
            // listener.
            true
        }
    }

    @SuppressLint("CheckResult")
    private fun subscribeTouchSubject() {
        // The stream ends when the view detaches. throttleFirst lets the first tap through and
        // then drops taps for the next 2 seconds, so rapid taps open the call screen once.
        touchSubject.bindToLifecycle(this).throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe({
                    Log.d("video", "touchSubject onNext")
                    call?.startCallActivity()
                }, {
                    Log.e("video", "touchSubject onError: ${it.localizedMessage}")
                }, {
                    Log.d("video", "touchSubject onComplete")
                })
    }

    open fun initWindowParams() {
        mWindowParams.gravity = Gravity.START or Gravity.TOP
        mWindowParams.x = 0
        mWindowParams.y = 100
        // API 26 and above need TYPE_APPLICATION_OVERLAY for overlay windows, while older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= 26) {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        }
        mWindowParams.format = PixelFormat.RGBA_8888
        // Not focusable, so key input keeps going to the window beneath while touches on the panel
        // still arrive.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    }

    open fun reset(call: IFinCall?) {
        this.call = call
        Log.d("video", "init call :${call?.mode}")
        subscribeTouchSubject()
    }

    open fun show() {
        visibility = VISIBLE
        isClickable = true
    }

    open fun hide() {
        visibility = GONE
        isClickable = false
    }

    /**
     * Unlike hide, this leaves isClickable unchanged.
     */
    open fun clear() {
        visibility = GONE
    }
}
