/*
 * Declares one Retrofit PUT that sends a credits change to the user points endpoint and returns
 * the resulting credit model.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.requests.CreditsRequestModel;
import com.dalnoria.social.wizzluck.model.responses.CreditResponseModel;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.PUT;

public interface CreditsAPI {

    @PUT("/userPoints/")
    Call<CreditResponseModel> updateCredits(@Body CreditsRequestModel creditsRequestModel);

}
