/*
 * Sends the request's body text as a JSON POST, optionally gzipped, on top of the HttpEngine
 * attempt flow.
 */
package com.velbedex.base.network.http.engine;

import com.velbedex.base.network.http.request.BaseHttpRequest;
import com.velbedex.base.network.http.request.StringBodyRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * HttpUrl连接Post方式请求引擎来传递JSON格式参数
 */
public class PostJsonEngine extends HttpEngine {

    public PostJsonEngine(BaseHttpRequest baseRequest) {
        super(baseRequest);
    }

    @Override
    protected void initTag() {
        this.tag = "HttpUrlPostJsonEngine";
    }

    @Override
    protected void configureMethod() throws IOException {
        connection.setRequestMethod("POST");
    }

    @Override
    protected void writeRequestBody() throws IOException {
        // The request must be a StringBodyRequest. Otherwise the cast throws, and handleError
        // turns the attempt into ERROR_NET_ACCESS.
        byte[] body = ((StringBodyRequest) request).getBody().toString().getBytes("UTF-8");

        if (requestWriter != null) {
            requestWriter.onData(body);
        }

        if (body != null) {
            // Content-Type and Content-Encoding are set before getOutputStream, because that call
            // connects and fixes the headers.
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", "application/json");

            if (request.isCacheable()) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }

            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            try {
                // isCacheable chooses gzip for the body, matching the Content-Encoding header set
                // above. Closing zipOut writes the gzip trailer before the stream is closed.
                if (request.isCacheable()) {
                    GZIPOutputStream zipOut = new GZIPOutputStream(out);
                    zipOut.write(body);
                    zipOut.flush();
                    zipOut.close();
                } else {
                    out.write(body);
                }
            } finally {
                out.close();
            }
        }
    }
}
