// Stand-in for the Xiaomi push SDK message (com.xiaomi.mipush.sdk.MiPushMessage), not served.
package com.xiaomi.mipush.sdk;

import java.util.HashMap;
import java.util.Map;

public class MiPushMessage {
    /**
     * Only extra can be set in this stub, so content, topic, alias and userAccount stay null,
     * whereas the SDK fills them from the pushed message.
     */
    private String content, topic, alias, userAccount;
    private Map<String, String> extra = new HashMap<>();

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }
}
