/*
 * An event that carries a width and height to the destination class, stored without any checks.
 */
package com.velbedex.jinri.module.pubarticle.event;

import com.velbedex.jinri.base.BaseEvent;

public class SizeParams extends BaseEvent {

    public int width;
    public int height;

    public SizeParams(Class<?> classOfDestination, int w, int h) {
        super(classOfDestination);
        this.width = w;
        this.height = h;
    }

}
