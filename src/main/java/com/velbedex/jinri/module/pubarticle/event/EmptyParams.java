/*
 * An event type that carries no data beyond what BaseEvent holds.
 */
package com.velbedex.jinri.module.pubarticle.event;

import com.velbedex.jinri.base.BaseEvent;

public class EmptyParams extends BaseEvent {

}
