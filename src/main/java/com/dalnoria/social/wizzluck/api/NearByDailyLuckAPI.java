/*
 * Declares Retrofit calls for two user lists: nearby users, fetched by POSTing the request body,
 * and the daily meetings list, fetched with a bodyless GET.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.requests.NearByRequest;
import com.dalnoria.social.wizzluck.model.responses.DailyLuckResponseJSON;
import com.dalnoria.social.wizzluck.model.responses.NearByResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface NearByDailyLuckAPI {

    @POST("/me/nearby/")
    Call<NearByResponse> getNearByUsers(@Body NearByRequest nearByRequest);

    @GET("/me/meetings/")
    Call<DailyLuckResponseJSON> getDailyLuckUsers();
}
