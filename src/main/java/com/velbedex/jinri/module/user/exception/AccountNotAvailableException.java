/*
 * Unchecked exception signalling that no user is logged in; the no-argument constructor supplies a
 * fixed default message, and the other constructors forward their arguments to RuntimeException.
 */
package com.velbedex.jinri.module.user.exception;

public class AccountNotAvailableException extends RuntimeException {
    public AccountNotAvailableException() {
        this("当前未登录，请登录后重试");
    }

    public AccountNotAvailableException(String detailMessage) {
        super(detailMessage);
    }

    public AccountNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccountNotAvailableException(Throwable cause) {
        super(cause);
    }
}
