/*
 * Declares an empty class with no fields or methods.
 */
package com.velbedex.jinri.module.main.channelbars.channels;

public class ChannelPlaceholder {
}
