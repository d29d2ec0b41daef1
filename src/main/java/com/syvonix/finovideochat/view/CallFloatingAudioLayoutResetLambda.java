/*
 * State-change callback that reset installs on a SingleCall: it takes the new state string and
 * posts a CallFloatingAudioLayoutResetUiLambda carrying that state to the UI thread of the
 * layout's context, where the text is updated.
 */
package com.syvonix.finovideochat.view;

import android.content.Context;

import org.jetbrains.anko.AsyncKt;
import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CallFloatingAudioLayoutResetLambda extends Lambda implements Function1 {
    final CallFloatingAudioLayout layout;

    CallFloatingAudioLayoutResetLambda(CallFloatingAudioLayout layout) {
        super(1);
        this.layout = layout;
    }

    @Override
    public Object invoke(Object state) {
        invoke((String) state);
        return Unit.INSTANCE;
    }

    public final void invoke(@NotNull String state) {
        Context context = this.layout.getContext();
        AsyncKt.runOnUiThread(context, new CallFloatingAudioLayoutResetUiLambda(this, state));
    }
}
