package com.velbedex.base.network.http.request;

import com.velbedex.base.network.http.model.HttpCode;

/**
 * Every callback receives the ObjectHttpRequest it reports on.
 */
public interface RequestCallback {
	public void onError2(ObjectHttpRequest request,HttpCode code, String message);
	
	public void onSuccess(ObjectHttpRequest request, Object data);

    public void onStart2(ObjectHttpRequest request);
	
}
