/*
 * Converts Parcelable objects to and from byte arrays through a pooled Parcel, logging failures
 * instead of throwing them.
 */
package com.velbedex.base.module.ipcframework.toolbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel数据编解码
 */
public class ParcelMarshaller implements Marshaller {

	@Override
	public <T> T unmarshall(byte[] marshallData, Parcelable.Creator<T> creator) {
		// Missing input, or an exception while decoding, produces null.
		if (marshallData == null || creator == null) {
			IpcLogger.error("MarshallerImpl", "[unmarshall]data=null:%b,creator=null:%b"
					, marshallData == null, creator == null);
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try {
			parcel.unmarshall(marshallData, 0, marshallData.length);
			// Reading must start at offset 0 because unmarshall leaves the position at the end of
			// the copied bytes.
			parcel.setDataPosition(0);
			T result = creator.createFromParcel(parcel);
			return result;
		} catch (Exception ex) {
			IpcLogger.error("MarshallerImpl", "[unmarshall] %s", ex.toString());
		} finally {
			// The pooled Parcel is recycled whether decoding succeeded or not.
			parcel.recycle();
		}
		return null;
	}

	@Override
	public byte[] marshall(Parcelable p) {
		if (p == null) {
			IpcLogger.error("MarshallerImpl", "[marshall] p=null");
		} else {
			Parcel parcel = Parcel.obtain();
			try {
				p.writeToParcel(parcel, 0);
				byte[] bytes = parcel.marshall();
				return bytes;
			} catch (Exception ex) {
				IpcLogger.error("MarshallerImpl", "[marshall] %s", ex.toString());
			} finally {
				parcel.recycle();
			}
		}
		// A null object or a write failure yields an empty array rather than null.
		return new byte[0];
	}
}
