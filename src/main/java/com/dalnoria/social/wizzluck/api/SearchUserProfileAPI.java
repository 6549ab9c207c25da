/*
 * Declares a user search whose whole address, query included, comes from the caller through @Url,
 * so the caller must build and encode that string.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.responses.NearByResponse;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Url;

import retrofit.http.Headers;

public interface SearchUserProfileAPI {

    @GET
    @Headers("Content-Type: charset=utf-8")
    Call<NearByResponse> searchForUsers(@Url String endUrl);
}
