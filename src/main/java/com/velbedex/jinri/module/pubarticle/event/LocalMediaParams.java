/*
 * An event that carries one LocalMedia to the destination class given to BaseEvent, storing the
 * reference as passed.
 */
package com.velbedex.jinri.module.pubarticle.event;

import com.velbedex.jinri.base.BaseEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;

public class LocalMediaParams extends BaseEvent {

    public LocalMedia media;

    public LocalMediaParams(Class<?> classOfDestination, LocalMedia media) {
        super(classOfDestination);
        this.media = media;
    }

}
