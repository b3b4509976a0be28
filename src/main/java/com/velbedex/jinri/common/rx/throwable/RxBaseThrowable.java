/*
 * A checked Throwable subclass built from a message alone.
 */
package com.velbedex.jinri.common.rx.throwable;

public class RxBaseThrowable extends Throwable {
    public RxBaseThrowable(String msg) {
        super(msg);
    }
}
