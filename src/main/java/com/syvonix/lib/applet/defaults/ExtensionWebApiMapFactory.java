/*
 * Serves as the zero-argument function (super(0) sets arity 0) that ExtensionWebApiManager hands
 * to LazyKt.lazy; each invoke yields a fresh empty LinkedHashMap, with one shared INSTANCE.
 */
package com.syvonix.lib.applet.defaults;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ExtensionWebApiMapFactory extends Lambda<Map<String, IApi>> implements Function0<Map<String, IApi>> {
    public static final ExtensionWebApiMapFactory INSTANCE = new ExtensionWebApiMapFactory();

    ExtensionWebApiMapFactory() {
        super(0);
    }

    @Override
    @NotNull
    public final Map<String, IApi> invoke() {
        return new LinkedHashMap<>();
    }
}
