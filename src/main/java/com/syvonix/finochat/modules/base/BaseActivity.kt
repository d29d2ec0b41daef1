/*
 * Base screen that pushes each lifecycle callback into a BehaviorSubject, so streams composed with
 * bindToLifecycle or bindUntilEvent end at the matching event. Other work is collected in
 * onDestroyDisposer and disposed at onDestroy, and initToolBar wires a toolbar's back arrow to
 * onBackPressed.
 */
package com.syvonix.finochat.modules.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.syvonix.finochat.repository.ThemeKit
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.RxLifecycleAndroid
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's screens: a toolbar with a back arrow, and Rx streams bound to the screen's lifecycle.
 */
open class BaseActivity : AppCompatActivity(), LifecycleProvider<ActivityEvent> {

    /**
     * A BehaviorSubject hands its latest event to new subscribers, so a stream bound mid-lifecycle
     * learns the current state at once.
     */
    private val lifecycleSubject = BehaviorSubject.create<ActivityEvent>()

    /** Work the screen started that ends with it. */
    val onDestroyDisposer = CompositeDisposable()

    /**
     * Lets subclasses write onDestroyDisposer + disposable; once the container is disposed, add
     * returns false and disposes the argument.
     */
    operator fun CompositeDisposable.plus(disposable: Disposable): Boolean = add(disposable)

    override fun lifecycle(): Observable<ActivityEvent> = lifecycleSubject.hide()

    override fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T> =
        RxLifecycle.bindUntilEvent(lifecycleSubject, event)

    /**
     * RxLifecycleAndroid ends the stream at the event opposite the latest one: bound after RESUME
     * it ends at PAUSE, after START at STOP, after CREATE at DESTROY.
     */
    override fun <T> bindToLifecycle(): LifecycleTransformer<T> = RxLifecycleAndroid.bindActivity(lifecycleSubject)

    fun initToolBar(toolbar: Toolbar, title: String? = null) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (title != null) {
            supportActionBar?.title = title
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /** Screens that return true can't be closed by swiping back. */
    open fun slideBackDisable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeKit.apply(this)
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(ActivityEvent.CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(ActivityEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(ActivityEvent.RESUME)
    }

    override fun onPause() {
        // Ending events are sent before super so bound streams stop while the screen is still
        // whole; starting events are sent after super.
        lifecycleSubject.onNext(ActivityEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP)
        super.onStop()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY)
        // Disposed after DESTROY is sent; anything added later is disposed at once.
        onDestroyDisposer.dispose()
        super.onDestroy()
    }
}
