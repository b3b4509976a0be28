/*
 * Enumerates result codes, each pairing a numeric code with a message returned by getErrorMsg;
 * SUCCESS carries 0 and FAILURE carries 3.
 */
package com.velbedex.jinri.module.pubarticle.error;

public enum  ErrorCode {
    SUCCESS(0,"ok"),
    FAILURE(3, "请检查数据格式");


    private int mCode;
    private String mErrorMsg;

    ErrorCode(int code, String errorMsg) {
        mCode = code;
        mErrorMsg = errorMsg;
    }

    public int getCode() {
        return mCode;
    }


    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String toString() {
        // Prints both fields; the printed code is mCode, not the ordinal, so FAILURE shows mCode=3
        // although its ordinal is 1.
        return "ErrorCode{" +
                "mCode=" + mCode +
                ", mErrorMsg='" + mErrorMsg + '\'' +
                '}';
    }
}
