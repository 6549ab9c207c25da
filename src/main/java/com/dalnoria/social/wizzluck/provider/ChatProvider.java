/*
 * Guice provider that supplies ChatAPI by having the Retrofit instance from the injected
 * ApiManager generate an implementation of the interface.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.ChatAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ChatProvider implements Provider<ChatAPI>
{
    @Inject
    ApiManager apiManager;

    @Override
    public ChatAPI get() {

        return apiManager.getRetrofit().create(ChatAPI.class);
    }
}
