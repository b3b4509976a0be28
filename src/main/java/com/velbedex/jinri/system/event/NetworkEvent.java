package com.velbedex.jinri.system.event;

import com.velbedex.jinri.base.BaseEvent;

/** The network changed: old and new connection type and mobile generation (-1 when unknown). */
public class NetworkEvent extends BaseEvent {
    public int oldType;
    public int newType;
    public int oldGeneration;
    public int newGeneration;

    public NetworkEvent(Class<?> source, int oldType, int newType, int oldGeneration, int newGeneration) {
        super(source);
        this.oldType = oldType;
        this.newType = newType;
        this.oldGeneration = oldGeneration;
        this.newGeneration = newGeneration;
    }
}
