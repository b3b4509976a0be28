/*
 * Unchecked exception used to wrap reflection failures, offering constructors for a message, a
 * cause, both, or neither, so callers need not declare it.
 */
package com.velbedex.jinri.common.utils;

/**
 * Wraps reflection Exceptions.
 */
public class ReflectException extends RuntimeException {

    /**
     * Explicitly declare UID for compatibility
     */
    private static final long serialVersionUID = -6213149635297151442L;

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public ReflectException() {
        super();
    }
    
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
