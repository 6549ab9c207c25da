/*
 * Keeps the injected Context and a root View that callers hand over through initManagerWithView
 * after construction.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.view.View;

import com.google.inject.Inject;

public class ProfileActionButtonManager {

    Context context;
    private View rootView;


    @Inject
    public ProfileActionButtonManager(
            Context context
    ) {
        this.context = context;
    }

    public void initManagerWithView(
            View view
    ) {
        this.rootView = view;
    }
}
