/*
 * Holds one ViewsProfile; as a Guice @Singleton, each injector hands out the same instance, and
 * getViewsProfile returns null until setViewsProfile is called.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;

import com.dalnoria.social.wizzluck.model.ViewsProfile;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ProfileViewsManager {

    Context context;
    ViewsProfile viewsProfile;

    @Inject
    public ProfileViewsManager(
            Context context
    ) {
        this.context = context;
    }

    public ViewsProfile getViewsProfile() {
        return viewsProfile;
    }

    public void setViewsProfile(ViewsProfile viewsProfile) {
        this.viewsProfile = viewsProfile;
    }
}
