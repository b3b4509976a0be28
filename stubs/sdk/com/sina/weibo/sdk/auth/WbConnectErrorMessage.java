// Stand-in for the Weibo SDK (not served); plain: the Weibo app is not installed here.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
    private final String errorCode, errorMessage;

    public WbConnectErrorMessage(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
