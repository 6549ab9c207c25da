/*
 * Guice provider that builds SearchUserProfileAPI clients through the Retrofit instance exposed by
 * the injected ApiManager, one per get() call.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.SearchUserProfileAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class SearchUserProfileProvider implements Provider<SearchUserProfileAPI>
{
    @Inject
    ApiManager apiManager;

    @Override
    public SearchUserProfileAPI get() {

        return apiManager.getRetrofit().create(SearchUserProfileAPI.class);
    }
}
