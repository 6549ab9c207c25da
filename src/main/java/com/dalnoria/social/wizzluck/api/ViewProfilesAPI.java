/*
 * Declares Retrofit calls that fetch who viewed the profile and report that a given profile was
 * viewed, passing profile_id as a query parameter.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.ViewsProfile;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ViewProfilesAPI {

    @POST("/viewProfile/")
    Call<ViewsProfile> getViewProfiles();

    @GET("viewProfile")
    Call<Void> sendViewedProfile(@Query("profile_id") String profileId);

}
