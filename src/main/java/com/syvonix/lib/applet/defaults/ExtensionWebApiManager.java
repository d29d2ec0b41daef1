/*
 * Holds the web-side API registry, mapping each name to the IApi that serves it in a lazily
 * created map that getRegisteredApis exposes directly. Registering adds one entry per usable name
 * an IApi declares, unregistering drops those names, and the list variants delegate to the
 * single-object methods item by item.
 */
package com.syvonix.lib.applet.defaults;

import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.sdk.api.IExtensionWebApiManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

public final class ExtensionWebApiManager implements IExtensionWebApiManager {
    /**
     * Built on first access by ExtensionWebApiMapFactory as a LinkedHashMap, so iteration follows
     * registration order and a re-registered name keeps its original slot.
     */
    private final Lazy<Map<String, IApi>> apiMap$delegate = LazyKt.lazy(ExtensionWebApiMapFactory.INSTANCE);

    private final Map<String, IApi> getApiMap() {
        return apiMap$delegate.getValue();
    }

    @Override
    @NotNull
    public Map<String, IApi> getRegisteredApis() {
        return getApiMap();
    }

    @Override
    public void registerApi(@NotNull IApi api) {
        String[] apis = api.apis();
        if (apis == null || apis.length == 0) {
            return;
        }
        for (String name : apis) {
            // Blank names are skipped
            if (name != null && !StringsKt.isBlank(name)) {
                getApiMap().put(name, api);
                // Called inside the loop, so an IApi declaring three usable names receives
                // onCreate three times.
                api.onCreate();
            }
        }
    }

    @Override
    public void registerApis(@NotNull List<? extends IApi> apiList) {
        if (apiList.isEmpty()) {
            return;
        }
        Iterator<? extends IApi> it = apiList.iterator();
        while (it.hasNext()) {
            registerApi(it.next());
        }
    }

    @Override
    public void unregisterApi(@NotNull IApi api) {
        if (getApiMap().isEmpty()) {
            return;
        }
        String[] apis = api.apis();
        if (apis == null || apis.length == 0) {
            return;
        }
        for (String name : apis) {
            // Names are removed regardless of which IApi they map to now; absent names are a
            // no-op.
            getApiMap().remove(name);
        }
    }

    @Override
    public void unregisterApis(@NotNull List<? extends IApi> apiList) {
        if (getApiMap().isEmpty()) {
            return;
        }
        Iterator<? extends IApi> it = apiList.iterator();
        while (it.hasNext()) {
            unregisterApi(it.next());
        }
    }

}
