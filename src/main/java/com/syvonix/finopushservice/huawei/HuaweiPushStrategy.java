package com.syvonix.finopushservice.huawei;

import android.content.Context;

import com.syvonix.finochat.sdk.FinoChatOption;
import com.syvonix.finochat.utils.Log;
import com.syvonix.finopushservice.PushStrategy;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.jetbrains.annotations.NotNull;

public final class HuaweiPushStrategy implements PushStrategy {

    private static final String TAG = "HuaweiPushStrategy";

    @Override
    public void onRegister(@NotNull final Context context, @NotNull FinoChatOption.PushConfig pushConfig) {
        Log.d(TAG, "init push, huawei");
        // Token fetch and the turnOnPush step run in HuaweiRegisterOnSubscribe; failures
        // there are logged, never thrown back to this caller.
        Completable.create(new HuaweiRegisterOnSubscribe(context)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    @Override
    public void onUnRegister(@NotNull final Context context) {
        // Mirrors onRegister: token deletion and the turnOffPush step run in
        // HuaweiUnregisterOnSubscribe.
        Completable.create(new HuaweiUnregisterOnSubscribe(context)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
    }
}
