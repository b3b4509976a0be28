/*
 * Root of the app's events: subclasses fill the public eventType and msg fields, and toString
 * renders the concrete class, source class, type and message for logging.
 */
package com.velbedex.jinri.base;

/**
 * 所有Event的基类。
 */

public abstract class BaseEvent {
    public int eventType;
    public String msg;
    public final Class<?> sourceClass;

    public BaseEvent(Class<?> cls) {
        sourceClass = cls;
    }

    public BaseEvent() {
        sourceClass = null;
    }

    @Override
    public String toString() {
        // Example: a TypedEvent from a.b.Foo with type 3 and no message prints "TypedEvent, from
        // class a.b.Foo, eventType:3, msg:null".
        StringBuilder string =  new StringBuilder();
        string.append(this.getClass().getSimpleName())
                .append(", from ").append(sourceClass)
                .append(", eventType:").append(eventType)
                .append(", msg:").append(msg);
        return string.toString();
    }
}
