/*
 * Keeps a registry from API name to the IApi serving it, in a map created on first use and handed
 * out live by getRegisteredApis, so callers see later changes. One IApi may claim several names:
 * registering adds an entry per usable name, unregistering removes those names, and the list
 * methods simply loop over the single-object methods.
 */
package com.syvonix.lib.applet.defaults;

import com.syvonix.lib.applet.interfaces.IApi;
import com.syvonix.lib.applet.sdk.api.IExtensionApiManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

public final class ExtensionApiManager implements IExtensionApiManager {
    /**
     * ExtensionApiMapFactory builds a LinkedHashMap, so entries keep registration order;
     * registering a name again replaces its IApi but keeps its first position.
     */
    private final Lazy<Map<String, IApi>> apiMap$delegate = LazyKt.lazy(ExtensionApiMapFactory.INSTANCE);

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
                // onCreate runs once per accepted name, so an IApi claiming "a" and "b" is created
                // twice.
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
            // Removal goes by name only, so whichever IApi currently holds the name loses it, and
            // names not present are ignored.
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
