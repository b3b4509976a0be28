/*
 * Copies a Parcelable by writing it to a pooled Parcel, rewinding to the start and reading it back
 * with the creator.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经Parcel复制对象(可含Binder, 不经marshall)
 */
public class ParcelFactory {

	public <T> T copy(Parcelable p, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		try {
			p.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}
}
