/*
 * Guice module that tells the injector how to obtain each API interface listed here. Each
 * interface is bound to a provider class that builds it. The Singleton scope makes the injector
 * call that provider once and give the same instance to every later injection point. The module
 * must be installed when the injector is created, or none of these interfaces can be injected.
 */
package com.dalnoria.social.wizzluck.module;

import com.dalnoria.social.wizzluck.api.ChatAPI;
import com.dalnoria.social.wizzluck.api.ChatRequestsLogicAPI;
import com.dalnoria.social.wizzluck.api.CreditsAPI;
import com.dalnoria.social.wizzluck.api.NearByDailyLuckAPI;
import com.dalnoria.social.wizzluck.api.NotificationsAPI;
import com.dalnoria.social.wizzluck.api.SearchUserProfileAPI;
import com.dalnoria.social.wizzluck.api.SettingsAPI;
import com.dalnoria.social.wizzluck.api.ViewProfilesAPI;
import com.dalnoria.social.wizzluck.provider.ChatProvider;
import com.dalnoria.social.wizzluck.provider.ChatRequestLogicProvider;
import com.dalnoria.social.wizzluck.provider.CreditProvider;
import com.dalnoria.social.wizzluck.provider.NotificationsProvider;
import com.dalnoria.social.wizzluck.provider.SearchUserProfileProvider;
import com.dalnoria.social.wizzluck.provider.SettingsProvider;
import com.dalnoria.social.wizzluck.provider.ViewProfileAPIProvider;
import com.dalnoria.social.wizzluck.providers.NearByAPIProvider;
import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.Singleton;

public class WLModule implements Module {

    @Override
    public void configure(Binder binder) {
        // Bindings are independent, so their order does not matter. Adding an API means one more
        // line in this pattern with its own provider.
        binder.bind(ViewProfilesAPI.class).toProvider(ViewProfileAPIProvider.class).in(Singleton.class);
        binder.bind(NearByDailyLuckAPI.class).toProvider(NearByAPIProvider.class).in(Singleton.class);
        binder.bind(SearchUserProfileAPI.class).toProvider(SearchUserProfileProvider.class).in(Singleton.class);
        binder.bind(NotificationsAPI.class).toProvider(NotificationsProvider.class).in(Singleton.class);
        binder.bind(SettingsAPI.class).toProvider(SettingsProvider.class).in(Singleton.class);
        binder.bind(ChatAPI.class).toProvider(ChatProvider.class).in(Singleton.class);
        binder.bind(CreditsAPI.class).toProvider(CreditProvider.class).in(Singleton.class);
        binder.bind(ChatRequestsLogicAPI.class).toProvider(ChatRequestLogicProvider.class).in(Singleton.class);
    }
}
