/*
 * Creates the MenuRectCalculator for the captured activity; MenuButtonApi uses it as a lazy
 * initializer, so construction waits until the first rectangle request.
 */
package com.syvonix.lib.applet.api.menu;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MenuCalculatorFactory extends Lambda<MenuRectCalculator> implements Function0<MenuRectCalculator> {
    final Activity activity;

    MenuCalculatorFactory(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    @NotNull
    public final MenuRectCalculator invoke() {
        return new MenuRectCalculator(this.activity);
    }
}
