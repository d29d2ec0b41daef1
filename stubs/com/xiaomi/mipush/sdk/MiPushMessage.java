/* Stand-in for the Xiaomi MiPush SDK (a vendor jar no registry serves): the members this app calls. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/** A pushed message: its content (the app's payload) and the topic or alias it was sent to. */
public class MiPushMessage implements Serializable {
    private String content;
    private String topic;
    private String alias;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + ", topic=" + topic + ", alias=" + alias + "}";
    }
}
