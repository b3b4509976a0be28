package com.velbedex.base.network.chuck.http;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An OkHttp Interceptor that passes every request straight through.
 */
public final class ChuckInterceptor implements Interceptor {

    /**
     * @param context The current Context.
     */
    public ChuckInterceptor(Context context) {

    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public enum Period {
        ONE_HOUR,
        ONE_DAY,
        ONE_WEEK,
        FOREVER
    }

    /**
     * Passes each request on unchanged. The Context argument and the Period values are accepted,
     * but nothing in this class reads them.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
