/*
 * Empty BaseEvent subclass; receivers can tell it apart only by its type.
 */
package com.velbedex.jinri.module.mediasource.event;

import com.velbedex.jinri.base.BaseEvent;

public class FolderSelectEvent extends BaseEvent{
}
