package com.dalnoria.social.wizzluck.interceptors;

import com.dalnoria.social.wizzluck.managers.PrefsManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Signs every Retrofit call with the server session token that login stored in PrefsManager, as
 * "Authorization: Token <token>", the same header RequestManager sends. Before the first login
 * there is no token and the call goes out unsigned.
 */
public class HeaderAuthInterceptor implements Interceptor {

    private PrefsManager prefsManager;

    public HeaderAuthInterceptor(PrefsManager prefsManager) {
        this.prefsManager = prefsManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = prefsManager.getAccessToken();
        if (token != null) {
            request = request.newBuilder().header("Authorization", "Token " + token).build();
        }
        return chain.proceed(request);
    }
}
