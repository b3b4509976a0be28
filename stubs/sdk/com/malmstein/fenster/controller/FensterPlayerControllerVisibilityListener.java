// Stand-in for the fenster video player library (com.malmstein.fenster, not served).
package com.malmstein.fenster.controller;

public interface FensterPlayerControllerVisibilityListener {
    void onControlsVisibilityChange(boolean value);
}
