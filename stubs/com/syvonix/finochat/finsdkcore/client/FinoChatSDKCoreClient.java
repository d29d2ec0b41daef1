/*
 * Stand-in for the SDK core's licence check (a licence server can't be had here). It always
 * refuses: the licence it answers with turns every feature off, and nothing here can change that.
 */
package com.syvonix.finochat.finsdkcore.client;

import com.syvonix.finochat.finsdkcore.model.FinoFeature;

public class FinoChatSDKCoreClient {
    private static final FinoChatSDKCoreClient INSTANCE = new FinoChatSDKCoreClient();
    private final LicenseService licenseService = new LicenseService();

    public static FinoChatSDKCoreClient getInstance() {
        return INSTANCE;
    }

    public LicenseService finoLicenseService() {
        return licenseService;
    }

    public static class LicenseService {
        private final FinoFeature refused = new FinoFeature();

        public FinoFeature getFeature() {
            return refused;
        }
    }
}
