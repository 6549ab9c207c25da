/*
 * Guice provider for NearByDailyLuckAPI that builds the client through Retrofit from the injected
 * ApiManager.
 */
package com.dalnoria.social.wizzluck.providers;

import com.dalnoria.social.wizzluck.api.NearByDailyLuckAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class NearByAPIProvider implements Provider<NearByDailyLuckAPI>
{
    /**
     * Must be injected before get() runs, because get() dereferences it directly.
     */
    @Inject
    ApiManager apiManager;

    @Override
    public NearByDailyLuckAPI get() {
        return apiManager.getRetrofit().create(NearByDailyLuckAPI.class);
    }
}
