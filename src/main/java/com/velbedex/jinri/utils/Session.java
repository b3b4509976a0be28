/*
 * Provides one shared Session, built lazily through a holder class; getValue returns a static
 * string that starts empty.
 */
package com.velbedex.jinri.utils;

public class Session {

    private static String value = "";

    private boolean ready = false;

    public static Session getInstance() {
        return SessionHolder.instance;
    }

    /**
     * The JVM initializes this nested class only on first access, so the instance is created once,
     * on the first getInstance call.
     */
    static class SessionHolder {
        static Session instance = new Session();
    }


    public String getValue() {
        return value;
    }

}
