/*
 * Wraps a Kotlin one-argument function as a click listener, passing it the clicked view and
 * dropping its result.
 */
package com.syvonix.finochat.finocontacts.forward.adapter.holder;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class FunctionClickListener implements View.OnClickListener {
    private final Function1 handler;

    public final void onClick(View it) {
        this.handler.invoke(it);
    }

    FunctionClickListener(Function1 handler) {
        this.handler = handler;
    }
}
