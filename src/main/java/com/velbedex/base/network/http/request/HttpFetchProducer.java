/*
 * Runs a GET through the inherited execute and hands back the raw response stream rather than
 * consuming it. readResponseBody wraps the connection's input stream, or the requestWriter's when
 * one is set, in a StreamHolder, and closeInputStream is overridden to do nothing. buildResult is
 * the entry point: it runs execute, then pairs that holder with the engine's HttpResult. A
 * positive resume offset adds a Range header while resumable is true. readResponseHeaders times
 * the header read and maps a 416 status, or a negative X-ErrNo header on connected flagged
 * requests, to error codes.
 */
package com.velbedex.base.network.http.request;

import android.os.SystemClock;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.b.CodecUtils;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.base.network.http.engine.GetEngine;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.HttpResult;
import com.velbedex.base.network.http.model.StreamHolder;

/**
 * Producer that fetches an image for a given URL using HttpURLConnection.
 */
public class HttpFetchProducer extends GetEngine {
    private StreamHolder response2;
    private int resumeOffset;
    private boolean resumable = true;
    private long startTime = 0;
    private long elapsedTime = 0;
    private long bytesRead = 0;
    private int contentLength = 0;
    private String errorCode = "";
    private String errorMessage = "";

    public HttpFetchProducer(BaseHttpRequest request) {
        super(request);
    }

    public void setResumeOffset(int offset) {
        resumeOffset = offset;
    }

    /**
     * Only sets whether setRequestHeaders may send a Range header; it performs no request itself.
     */
    public void attemptRequest(boolean enabled) {
        resumable = enabled;
    }

    @Override
    protected void initTag() {
        tag = "HttpFrescoEngine";
    }

    @Override
    protected void setRequestHeaders() {
        super.setRequestHeaders();

        // For example, offset 500 sends "Range: bytes=500-", asking for byte 500 through the end.
        // An offset of 0 or resumable false sends no Range header.
        if (resumable && resumeOffset > 0) {
            connection.addRequestProperty("Range", "bytes=" + resumeOffset + "-");
        }
    }

    public FetchResult buildResult() {
        // The code from execute is not returned here, so callers read the status from info.
        super.execute();
        return new FetchResult(response2, response);
    }

    @Override
    protected void closeInputStream() {

    }

    @Override
    protected void readResponseBody() throws Exception {
        inputStream = connection.getInputStream();
        if (NetworkConfig.debugMode) {
            LogHelper.logWarn("NetworkFetchProducer", " Download Image : " + getUrl() + "  connection size= " + connection.getContentLength());
        }

        if (requestWriter != null) {
            inputStream = requestWriter.getInputStream();
        }

        // The holder takes the length the connection reports, which can be -1 when the server
        // sends none; contentLength copies it back from the holder.
        response2 = new StreamHolder(inputStream, connection.getContentLength());

        contentLength = response2.getContentLength();
    }



    @Override
    protected void readResponseHeaders() throws Exception {
        startTime = SystemClock.elapsedRealtime();

        super.readResponseHeaders();

        elapsedTime = SystemClock.elapsedRealtime() - startTime;


        // 416 is Range Not Satisfiable, which follows an offset past the end of the resource. It
        // sets ERROR_SERVICE_ACCESS on both resultCode and the response.
        if (this.responseCode == 416) {
            resultCode = HttpCode.ERROR_SERVICE_ACCESS;
            response.setCode(resultCode);
        }

        // For a connected FlaggedHttpRequest, a decoded X-ErrNo header that starts with "-" sets
        // ERROR_NOT_FOUND. This runs after the 416 check, so it overrides that check's code.
        if (request instanceof FlaggedHttpRequest && ((FlaggedHttpRequest) request).isConnected()) {
             String code = CodecUtils.decode(this.connection.getHeaderField("X-ErrNo"));
                if (code.startsWith("-")) {
                    resultCode = HttpCode.ERROR_NOT_FOUND;
                    response.setCode(resultCode);
                }
            }
    }





    @Override
    public void handleError(Throwable  e) {
        super.handleError(e);
        // Records a fixed code string next to the exception's message, which may be null.
        errorCode = "1001";
        errorMessage = e.getMessage();
    }

    public static class FetchResult {
        public StreamHolder stream;
        public HttpResult info;

        public FetchResult(StreamHolder stream, HttpResult info) {
            this.stream = stream;
            this.info = info;
        }
    }
}
