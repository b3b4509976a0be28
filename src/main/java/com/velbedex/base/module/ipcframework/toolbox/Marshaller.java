/*
 * Turns a Parcelable into bytes and rebuilds it with the given creator.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import android.os.Parcelable;

/**
 * Parcelable与字节数组互转
 */
public interface Marshaller {

	<T> T unmarshall(byte[] marshallData, Parcelable.Creator<T> creator);

	byte[] marshall(Parcelable p);
}
