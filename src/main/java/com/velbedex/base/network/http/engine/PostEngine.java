/*
 * Sends the request's form fields as a URL-encoded POST body, optionally gzipped, on top of the
 * HttpEngine attempt flow.
 */
package com.velbedex.base.network.http.engine;

import com.velbedex.base.network.http.request.BaseHttpRequest;
import com.velbedex.base.network.http.request.MultipartHttpRequest;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * HttpUrl连接Post方式请求引擎
 */
public class PostEngine extends HttpEngine {

    public PostEngine(BaseHttpRequest baseRequest) {
        super(baseRequest);
    }

    @Override
    protected void initTag() {
        this.tag = "HttpUrlPostEngine";
    }

    @Override
    protected void configureMethod() throws Exception {
        connection.setRequestMethod("POST");
    }

    @Override
    protected void writeRequestBody() throws IOException {
        // The request must be a MultipartHttpRequest. Otherwise the cast throws, and handleError
        // turns the attempt into ERROR_NET_ACCESS.
        byte[] body = ((MultipartHttpRequest) request).toFormString().getBytes("UTF-8");
        if (requestWriter != null) {
            requestWriter.onData(body);
        }

        if (body != null) {
            // Content-Type and Content-Encoding are set before getOutputStream, because that call
            // connects and fixes the headers.
            connection.setDoOutput(true);
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");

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
