/*
 * Acts as the zero-argument function (arity 0 via super) passed to LazyKt.lazy by
 * ExtensionApiManager; each invoke returns a new empty LinkedHashMap, and one shared INSTANCE
 * serves every manager.
 */
package com.syvonix.lib.applet.defaults;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExtensionApiMapFactory extends Lambda<Map<String, IApi>> implements Function0<Map<String, IApi>> {
    public static final ExtensionApiMapFactory INSTANCE = new ExtensionApiMapFactory();

    ExtensionApiMapFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final Map<String, IApi> invoke() {
        return new LinkedHashMap<>();
    }
}
