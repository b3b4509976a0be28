/*
 * Unchecked exception signalling an expired login session; the no-argument constructor fills in a
 * fixed default message, and the others pass message and cause straight to RuntimeException.
 */
package com.velbedex.jinri.module.user.exception;

public class AccountExpiresException extends RuntimeException {
    public AccountExpiresException() {
        this("登录态过期，请重新登录");
    }

    public AccountExpiresException(String detailMessage) {
        super(detailMessage);
    }

    public AccountExpiresException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccountExpiresException(Throwable cause) {
        super(cause);
    }
}
