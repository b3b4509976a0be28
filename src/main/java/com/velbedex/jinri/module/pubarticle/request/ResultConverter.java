/*
 * Maps a request's parsed result to the value handed to a subscriber, with the request passed in
 * as context.
 */
package com.velbedex.jinri.module.pubarticle.request;

import com.velbedex.base.network.http.request.ObjectHttpRequest;

public interface ResultConverter {
    <T> T convert(ObjectHttpRequest request, Object result);
}
