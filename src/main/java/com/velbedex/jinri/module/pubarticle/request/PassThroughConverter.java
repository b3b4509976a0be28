/*
 * Returns the result unchanged with an unchecked cast to the caller's type, so a wrong type fails
 * only where the value is used.
 */
package com.velbedex.jinri.module.pubarticle.request;

import com.velbedex.base.network.http.request.ObjectHttpRequest;

public class PassThroughConverter implements ResultConverter {
    @Override
    public <T> T convert(ObjectHttpRequest request, Object result) {
        return (T) result;
    }
}
