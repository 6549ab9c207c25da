/*
 * Declares a single Retrofit POST that sends a like for a user under the /me path and returns the
 * plain response model.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.requests.LikeRequestModel;
import com.dalnoria.social.wizzluck.model.responses.PureResponseModel;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ChatRequestsLogicAPI {

    @POST("/me/userLike/")
    Call<PureResponseModel> sendLikeUserRequest(@Body LikeRequestModel body);

}
