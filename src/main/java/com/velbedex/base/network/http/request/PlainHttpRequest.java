/*
 * Checks connectivity, then cancellation, then URL validity. skipParams is set first, so later URL
 * handling adds no common query or timestamp. A valid URL only gets a Cookie header when auth is
 * required, and no query string is built.
 */
package com.velbedex.base.network.http.request;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;

/**
 * 纯HTTP请求对象,不带任何api网络协议参数<BR>
 * 
 *
 */
public class PlainHttpRequest extends BaseHttpRequest {

    /**
     * {@inheritDoc}
     */
    @Override
    public HttpCode execute() {
        this.skipParams = true;

        if (!NetStatusReceiver.checkNetworkAvailable(true)) {
            return HttpCode.ERROR_NO_CONNECT;
        } else if (isCancelled()) {
            return HttpCode.USER_CANCELLED;
        } else {
            HttpCode ret = validateUrl();
            if (ret == HttpCode.STATUS_OK) {
                if (requireAuth())
                    addCookie();
            }
            return ret;
        }
    }

}
