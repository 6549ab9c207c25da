/*
 * Guice provider that turns SettingsAPI into a Retrofit client, taking Retrofit from the
 * ApiManager field Guice injects.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.SettingsAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class SettingsProvider  implements Provider<SettingsAPI>
{
    @Inject
    ApiManager apiManager;

    @Override
    public SettingsAPI get() {

        return apiManager.getRetrofit().create(SettingsAPI.class);
    }
}
