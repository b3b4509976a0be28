package com.velbedex.jinri.startup;

/** Result callback of a background job (e.g. the log archive): an event or an error with its data. */
public interface StartupListener {
    void onEvent(int type, Object data);

    void onError(int type, Object data);
}
