/*
 * Hosts a one-to-one call screen whose behaviour lives in a UI controller. onCreate sets the
 * layout, initialises the view model from the launching intent and closes the activity if that
 * fails. Otherwise it builds a video or audio controller, as the view model reports. Every
 * lifecycle callback and activity result is passed on to that controller after the superclass has
 * handled it. The view model is obtained lazily through ViewModelProviders, and the Lazy delegate
 * keeps it for later calls, while a small map caches views looked up by id.
 */
package com.syvonix.finovideochat.activity;

import static com.syvonix.finovideochat.TagKt.LOG;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finovideochat.R;
import com.syvonix.finovideochat.viewmodel.SingleCallViewModel;
import com.syvonix.finovideochat.widget.controller.SingleAudioCallUIController;
import com.syvonix.finovideochat.widget.controller.SingleVideoCallUIController;
import com.syvonix.finovideochat.widget.controller.base.BaseSingleCallUIController;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class SingleCallActivity extends BaseActivity {

    /**
     * Holds one entry, the reference to the callViewModel property, which the static initializer
     * sets.
     */
    static final /* synthetic */ KProperty[] $$delegatedProperties;

    @NotNull
    public static final String EXTRA_CALL_ID = "callId";

    @NotNull
    public static final String EXTRA_MATRIX_ID = "matrixId";

    /**
     * Maps boxed view ids to views; it is created on the first lookup and emptied by the clear
     * method.
     */
    private HashMap _$_findViewCache;
    private final Lazy callViewModel$delegate;
    /**
     * Set only after view model initialisation succeeds in onCreate; it stays null when the
     * activity finishes early, which is why every forwarding method checks it first.
     */
    private BaseSingleCallUIController callUIController;

    /**
     * The first call runs the lazy initializer built in the constructor; later calls return the
     * same view model.
     */
    private final SingleCallViewModel getCallViewModel() {
        Lazy lazy = callViewModel$delegate;
        KProperty kProperty = $$delegatedProperties[0];
        return (SingleCallViewModel) lazy.getValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        BaseSingleCallUIController controller;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_view);
        // Init reads the launching intent; on false the activity finishes before any controller
        // exists, so the later lifecycle callbacks forward nothing.
        if (!this.getCallViewModel().init(getIntent())) {
            Log.i(LOG, "callViewModel init failed");
            finish();
            return;
        }
        // Both controller types receive this activity and the same view model, so either one works
        // from the state that init has just set up.
        if (this.getCallViewModel().isVideo()) {
            controller = new SingleVideoCallUIController(this, getCallViewModel());
        } else {
            controller = new SingleAudioCallUIController(this, getCallViewModel());
        }
        this.callUIController = controller;
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onCreate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseSingleCallUIController baseSingleCallUIController = this.callUIController;
        if (baseSingleCallUIController != null) {
            baseSingleCallUIController.onStop();
        }
    }

    static {
        // Registers the callViewModel property reference with Kotlin reflection and stores it as
        // the array's single entry.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl propertyReference1Impl = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(SingleCallActivity.class), "callViewModel", "getCallViewModel()Lcom/syvonix/finovideochat/viewmodel/SingleCallViewModel;");
        Reflection.property1(propertyReference1Impl);
        properties[0] = propertyReference1Impl;
        $$delegatedProperties = properties;
    }

    public SingleCallActivity() {
        // ViewModelProviders scopes the view model to this activity, so an activity recreated
        // after a configuration change gets the instance already stored for it rather than a new
        // one.
        this.callViewModel$delegate = LazyKt.lazy(new Function0<SingleCallViewModel>() {
            
            @NotNull
            @Override
            public final SingleCallViewModel invoke() {
                return ViewModelProviders.of(SingleCallActivity.this).get(SingleCallViewModel.class);
            }
        });
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public View _$_findCachedViewById(int id) {
        // A null result from findViewById is stored too, but since get then returns null the next
        // call looks it up again; for example, a missing id triggers a fresh search each time.
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this._$_findViewCache.put(Integer.valueOf(id), foundView);
        return foundView;
    }
}
