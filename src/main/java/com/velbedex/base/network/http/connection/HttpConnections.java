/*
 * Wraps an HttpURLConnection so callers can read its response stream, with empty onData,
 * onComplete and onError hooks for subclasses to override.
 */
package com.velbedex.base.network.http.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

@SuppressWarnings("all")
public class HttpConnections {
    public static class ResponseStream {
        private HttpURLConnection connection;

        public ResponseStream(HttpURLConnection connection) {
            this.connection = connection;
        }

        /**
         * Delegates to the connection, so any IOException it raises reaches the caller.
         */
        public InputStream getInputStream() throws IOException {
            return connection.getInputStream();
        }

        public void onData(byte[] data) {
        }

        public void onComplete() throws IOException {

        }

        public void onError(IOException e) {

        }

    }
}
