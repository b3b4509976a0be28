/*
 * Unchecked exception for a canceled user operation; callers need not declare it, and the
 * no-argument form supplies a fixed default message.
 */
package com.velbedex.jinri.common.exception;

/**
 * 用户操作已取消的异常
 */
public class UserActionCanceledException extends RuntimeException {

    public UserActionCanceledException() {
        this("用户操作已取消");
    }

    public UserActionCanceledException(String message) {
        super(message);
    }

    public UserActionCanceledException(Throwable e) {
        super(e);
    }

    public UserActionCanceledException(String message, Throwable e) {
        super(message, e);
    }
}
