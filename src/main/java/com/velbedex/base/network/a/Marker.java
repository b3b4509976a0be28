package com.velbedex.base.network.a;

/**
 * class: 标识接口
 */
public interface Marker {

}
