/*
 * Builds the one Retrofit instance for the API. It uses the injected Gson for conversion and an
 * OkHttp client with fixed timeouts, request logging and an auth-header interceptor fed by
 * PrefsManager. All setup happens in the constructor; getRetrofit only returns that instance.
 */
package com.dalnoria.social.wizzluck.managers;

import com.dalnoria.social.wizzluck.constants.Api;
import com.dalnoria.social.wizzluck.interceptors.HeaderAuthInterceptor;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class ApiManager {

    private Retrofit mRetrofit;
    private Gson gson;
    private OkHttpClient okHttpClient;


    @Inject
    public ApiManager(PrefsManager pm, Gson gson) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("https://api.app.example")
                .addConverterFactory(GsonConverterFactory.create(gson));

        OkHttpClient okHttpClient = new OkHttpClient();
        // Api.HTTP_TIMEOUT is read as milliseconds, and the same value is used for connect, write
        // and read.
        okHttpClient.setConnectTimeout(Api.HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setWriteTimeout(Api.HTTP_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(Api.HTTP_TIMEOUT, TimeUnit.MILLISECONDS);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        HeaderAuthInterceptor headerInterceptor = new HeaderAuthInterceptor(pm);

        // Interceptors run in the order added, so logging sees each request before the header
        // interceptor changes it; BASIC logs only the request and response lines.
        okHttpClient.interceptors().add(loggingInterceptor);
        okHttpClient.interceptors().add(headerInterceptor);

        mRetrofit = builder.client(okHttpClient).build();

    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }
}
