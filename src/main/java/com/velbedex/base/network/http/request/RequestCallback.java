package com.velbedex.base.network.http.request;

import com.velbedex.base.network.http.model.HttpCode;

/**
 * Every callback receives the ObjectHttpRequest it reports on.
 * HttpDataTask calls onSuccess, onError and onCancelled. Implementers override one name per
 * event: onError or onError2 for errors; onCancel, onStart2, onStart or onFinish for cancels.
 */
public interface RequestCallback {
	public default void onError2(ObjectHttpRequest request,HttpCode code, String message) {
	}
	
	public void onSuccess(ObjectHttpRequest request, Object data);

    public default void onStart2(ObjectHttpRequest request) {
    }

	public default void onError(ObjectHttpRequest request, HttpCode code, String message) {
		onError2(request, code, message);
	}

	public default void onCancelled(ObjectHttpRequest request) {
		onCancel(request);
		onStart2(request);
		onStart(request);
		onFinish(request);
	}

	public default void onCancel(ObjectHttpRequest request) {
	}

	public default void onStart(ObjectHttpRequest request) {
	}

	public default void onFinish(ObjectHttpRequest request) {
	}
}
