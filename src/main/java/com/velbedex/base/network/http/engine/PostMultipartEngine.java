/*
 * Sends a multipart form POST whose body bytes come prebuilt from the request, through the shared
 * HttpEngine attempt flow.
 */
package com.velbedex.base.network.http.engine;

import com.velbedex.base.network.http.request.BaseHttpRequest;
import com.velbedex.base.network.http.request.MultipartHttpRequest;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * HttpUrl连接PostForm方式请求引擎
 */
public class PostMultipartEngine extends HttpEngine {

    public PostMultipartEngine(BaseHttpRequest baseRequest) {
        super(baseRequest);
    }

    @Override
    protected void initTag() {
        this.tag = "HttpUrlPostMutipleEngine";
    }

    @Override
    protected void configureMethod() throws IOException {
        connection.setRequestMethod("POST");
    }

    @Override
    protected void writeRequestBody() throws IOException {
        // Requires a MultipartHttpRequest. A null body skips all output, though requestWriter is
        // still told about it.
        byte[] body = ((MultipartHttpRequest) request).toBytes();

        if (requestWriter != null) {
            requestWriter.onData(body);
        }

        if (body != null) {
            connection.setDoOutput(true);
            // The boundary in this header must match the delimiter between parts in the body
            // bytes; otherwise the server cannot split the parts.
            connection.addRequestProperty("Content-Type",
                    "multipart/form-data; boundary=----example-form-boundary------");

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
    }
}
