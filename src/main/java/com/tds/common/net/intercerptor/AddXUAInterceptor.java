/*
 * An OkHttp interceptor that stamps each outgoing request with the X-UA value from its XUAParams
 * before passing it on.
 */
package com.tds.common.net.intercerptor;

import com.tds.common.net.XUAParams;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the X-UA header to every request.
 */
public class AddXUAInterceptor implements Interceptor {
    public static final String HEADER = "X-UA";

    private final XUAParams xuaParams;

    public AddXUAInterceptor(XUAParams xuaParams) {
        this.xuaParams = xuaParams;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The value is rebuilt for every request, so a language change shows on the next one;
        // header() replaces any X-UA already set.
        return chain.proceed(chain.request().newBuilder()
                .header(HEADER, xuaParams.toHeaderValue())
                .build());
    }
}
