/*
 * Runs a user search against the remote search endpoint and hands the parsed result list, or a
 * failure, to the caller's callback. The request is queued with Retrofit and the method returns
 * before any reply.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.net.Uri;

import com.dalnoria.social.wizzluck.OnSearchFinishedCallback;
import com.dalnoria.social.wizzluck.api.SearchUserProfileAPI;
import com.dalnoria.social.wizzluck.model.responses.NearByResponse;
import com.google.inject.Inject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SearchForUsersManager {

    private Context context;
    private SearchUserProfileAPI searchUserProfileAPI;

    @Inject
    public SearchForUsersManager(final Context context, SearchUserProfileAPI searchUserProfileAPI) {
        this.context = context;
        this.searchUserProfileAPI = searchUserProfileAPI;
    }

    public void searchForUsers(String paramSearch, final OnSearchFinishedCallback callback){
        // Uri.encode escapes the query so spaces and reserved characters stay inside the q
        // parameter: "ann & bo" is sent as "ann%20%26%20bo".
        String url = "http://api.socialapp.example/search/?q=" + Uri.encode(paramSearch);
        Call<NearByResponse> loader = searchUserProfileAPI.searchForUsers(url);
        loader.enqueue(new Callback<NearByResponse>() {
            @Override
            public void onResponse(Response<NearByResponse> response, Retrofit retrofit) {
                // Only HTTP 200 with a parsed body counts as success; any other status or a
                // missing body goes to onFail, as does a transport error below. A null callback
                // still sends the request but drops the outcome.
                if(response.code() == 200 && response.body() != null) {
                    if (callback != null) {
                        callback.onFinish(response.body().getResult());
                    }
                } else if (callback != null) {
                    callback.onFail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
    }
}
