/* Stand-in for the vivo push SDK (a vendor AAR no registry serves): the members this app calls. */
package com.vivo.push.model;

import java.io.Serializable;

/** A notification the user tapped: its id, its skip content and its target content (the app's payload). */
public class UPSNotificationMessage implements Serializable {
    private long msgId;
    private String skipContent;
    private String tragetContent;

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public String getTragetContent() {
        return tragetContent;
    }

    public void setTragetContent(String tragetContent) {
        this.tragetContent = tragetContent;
    }
}
