/* Stand-in for the SDK core's licence service (not to be had here): see FinoChatSDKCoreClient. */
package com.syvonix.finochat.finsdkcore.model;

/** The features a licence turns on. The stand-in's licence turns none on. */
public class FinoFeature {
    public boolean isE2EEncryption() { return false; }
    public boolean isSwan() { return false; }
    public boolean isApplet() { return false; }
    public boolean isGroupOperation() { return false; }
    public boolean isNetDisk() { return false; }
    public boolean isKeyboardStockPlugin() { return false; }
    public boolean isVideoMessage() { return false; }
    public boolean isLocationMessage() { return false; }
    public boolean isExtensionPlugins() { return false; }
    public boolean isReadStatus() { return false; }
}
