/* Stand-in for the mini-app host SDK (not served by any registry): the members this app calls. */
package com.syvonix.lib.applet.sdk.api;

import com.syvonix.lib.applet.interfaces.IApi;

import java.util.List;
import java.util.Map;

/** The extension APIs a mini-app screen offers its web-view pages, by name. */
public interface IExtensionWebApiManager {
    Map<String, IApi> getRegisteredApis();

    void registerApi(IApi api);

    void registerApis(List<? extends IApi> apis);

    void unregisterApi(IApi api);

    void unregisterApis(List<? extends IApi> apis);
}
