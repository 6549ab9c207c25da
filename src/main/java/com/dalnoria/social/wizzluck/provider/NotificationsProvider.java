/*
 * Guice provider for NotificationsAPI; each get() call turns the interface into a Retrofit client
 * using the ApiManager's Retrofit instance.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.NotificationsAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class NotificationsProvider implements Provider<NotificationsAPI>
{
    @Inject
    ApiManager apiManager;

    @Override
    public NotificationsAPI get() {

        // Retrofit.create also rejects the type if it is not an interface.
        return apiManager.getRetrofit().create(NotificationsAPI.class);
    }
}
