/*
 * Supplies the device identifier; NetworkContext exposes the registered NetworkApi as this type.
 */
package com.velbedex.base.network.a;

/**
 * Class:获取设备ID
 */
public interface IdProvider {
	public String getDeviceId();
}
