/*
 * Checked exception that carries a PubErrorCode out of the publishing flow; instances are made
 * only through build, which wraps the given code.
 */
package com.velbedex.jinri.module.pubarticle.error;

/**
 * 发布微博异常，把异常带出来
 */

public class PubException extends Exception {

    private PubErrorCode mErrorCode;

    /**
     * The code is not passed to the Exception superclass, so getMessage() stays null; read
     * getErroString instead.
     */
    private PubException(PubErrorCode errorCode){
            mErrorCode = errorCode;
    }

    public static PubException build(PubErrorCode errorCode){
        return new PubException(errorCode);
    }

    public PubErrorCode getErrorCode() {
        return mErrorCode;
    }


    public String getErroString(){
        // A null code yields an empty string rather than throwing.
        return mErrorCode != null ? mErrorCode.getErrorMsg() : "";
    }


    @Override
    public String toString() {
        return "PubWeiboException{" +
                "mErrorCode=" + mErrorCode +
                '}';
    }
}
