/*
 * Sends a DELETE request through the shared HttpEngine attempt flow. It only sets the verb and log
 * tag, and it uses the base body step, which writes no payload.
 */
package com.velbedex.base.network.http.engine;

import com.velbedex.base.network.http.request.BaseHttpRequest;

import java.io.IOException;

/**
 * HttpUrl连接Delete方式请求引擎
 */
public class DeleteEngine extends HttpEngine {

    public DeleteEngine(BaseHttpRequest baseRequest) {
        super(baseRequest);
    }

    @Override
    protected void initTag() {
        this.tag = "HttpUrlDeleteEngine";
    }

    @Override
    protected void configureMethod() throws Exception {
        connection.setRequestMethod("DELETE");
    }

    @Override
    protected void writeRequestBody() throws IOException {
        super.writeRequestBody();
    }
}
