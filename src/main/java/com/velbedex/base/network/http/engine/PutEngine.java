/*
 * Sends a PUT request through the shared HttpEngine attempt flow. It only sets the verb and log
 * tag, and it uses the base body step, which writes no payload.
 */
package com.velbedex.base.network.http.engine;

import com.velbedex.base.network.http.request.BaseHttpRequest;

import java.io.IOException;

/**
 * HttpUrl连接普通Put方式请求引擎
 */
public class PutEngine extends HttpEngine {
    public PutEngine(BaseHttpRequest baseRequest) {
        super(baseRequest);
    }

    @Override
    protected void initTag() {
        this.tag = "HttpUrlPutEngine";
    }

    @Override
    protected void configureMethod() throws IOException {
        connection.setRequestMethod("PUT");
    }

    @Override
    protected void writeRequestBody() throws IOException {
        super.writeRequestBody();
    }
}
