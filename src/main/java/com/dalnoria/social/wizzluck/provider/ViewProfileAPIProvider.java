/*
 * Guice provider for ViewProfilesAPI: get() delegates to Retrofit, obtained from the injected
 * ApiManager, to implement the interface.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.ViewProfilesAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ViewProfileAPIProvider implements Provider<ViewProfilesAPI>
{
    @Inject
    ApiManager apiManager;

    @Override
    public ViewProfilesAPI get() {

        return apiManager.getRetrofit().create(ViewProfilesAPI.class);
    }
}
