/*
 * Guice provider that supplies CreditsAPI clients, built by Retrofit from the ApiManager that
 * Guice injects into this provider.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.CreditsAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class CreditProvider implements Provider<CreditsAPI>
{
    @Inject
    ApiManager apiManager;

    @Override
    public CreditsAPI get() {

        return apiManager.getRetrofit().create(CreditsAPI.class);
    }
}
