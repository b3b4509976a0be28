/*
 * Wraps a failed request, its HTTP code and the error message into a Throwable, so a network
 * failure can travel down an error path that takes a Throwable. The three values are set in the
 * constructor and can be replaced through the setters. The message is kept only in its own field
 * and is not passed to Throwable, so getMessage() gives null; read it through getErrorMsg().
 */
package com.velbedex.jinri.module.pubarticle.request;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.request.ObjectHttpRequest;

public class HttpThrowable extends Throwable {
    private ObjectHttpRequest mRequest;
    private HttpCode mHttpCode;
    private String mErrorMsg;

    public HttpThrowable(ObjectHttpRequest request, HttpCode httpCode, String errorMsg) {
        mRequest = request;
        mHttpCode = httpCode;
        mErrorMsg = errorMsg;
    }

    public ObjectHttpRequest getRequest() {
        return mRequest;
    }

    public void setRequest(ObjectHttpRequest request) {
        mRequest = request;
    }

    public HttpCode getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(HttpCode httpCode) {
        mHttpCode = httpCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // Prints only the request's URL rather than the whole request, and shows a fixed
        // placeholder text when the request is null instead of throwing.
        return "HttpThrowable{" +
                "mRequest=" + (mRequest != null ? mRequest.getUrl() : "reqeuest is null") +
                ", mHttpCode=" + mHttpCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
