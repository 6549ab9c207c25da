package com.dalnoria.social.wizzluck;

import android.app.Application;

import com.dalnoria.social.wizzluck.managers.RealmManager;

/**
 * The process-wide Application. RoboGuice takes module.WLModule from the manifest meta-data
 * roboguice.modules, so nothing is installed here.
 */
public class WLApplication extends Application {

    private static WLApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static WLApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RealmManager.getInstance().initializeRealmConfig(this);
    }
}
