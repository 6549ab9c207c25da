/*
 * Guice provider for ChatRequestsLogicAPI: get() asks the Retrofit instance held by the injected
 * ApiManager to build a client for that interface.
 */
package com.dalnoria.social.wizzluck.provider;

import com.dalnoria.social.wizzluck.api.ChatRequestsLogicAPI;
import com.dalnoria.social.wizzluck.managers.ApiManager;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ChatRequestLogicProvider implements Provider<ChatRequestsLogicAPI>
{
    /**
     * Filled by Guice field injection, so get() fails with a null reference if called before
     * injection.
     */
    @Inject
    ApiManager apiManager;

    @Override
    public ChatRequestsLogicAPI get() {

        return apiManager.getRetrofit().create(ChatRequestsLogicAPI.class);
    }
}
