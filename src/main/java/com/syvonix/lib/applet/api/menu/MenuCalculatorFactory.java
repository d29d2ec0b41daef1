package com.syvonix.lib.applet.api.menu;

import android.app.Activity;

import org.jetbrains.annotations.NotNull;

import p.e0.d.m_2;

final class MenuCalculatorFactory extends m_2<MenuRectCalculator> implements p.e0.c.a<MenuRectCalculator> {
    final Activity activity;

    MenuCalculatorFactory(Activity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    @NotNull
    public final MenuRectCalculator invoke() {
        // Each call builds a new calculator bound to the held activity.
        return new MenuRectCalculator(this.activity);
    }
}
