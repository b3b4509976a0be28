// Stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message), not served.
package com.igexin.sdk.message;

/**
 * Only the payload can be set in this stub, so the other getters always return null, whereas the
 * Getui SDK fills them in.
 */
public class GTTransmitMessage {
    private String appid, taskId, messageId, pkgName, clientId;
    private byte[] payload;

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }
}
