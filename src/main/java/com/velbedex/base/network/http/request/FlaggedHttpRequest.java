/*
 * execute marks the request to skip common parameters. It then returns ERROR_NO_CONNECT when no
 * network is available, or otherwise the result of validateUrl; it builds no URL and adds no
 * cookie.
 */
package com.velbedex.base.network.http.request;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;

/**
 * 带Flag的请求对象<BR>
 * 
 *
 */
public class FlaggedHttpRequest extends BaseHttpRequest {
    private boolean connected;

    public boolean isConnected() {
        return connected;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public HttpCode execute() {
        skipParams = true;
        return !NetStatusReceiver.isNetworkAvailable() ? HttpCode.ERROR_NO_CONNECT : validateUrl();
    }
}
