/*
 * Holds the Context given at construction; it has no other members.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;

public class FragmentManager {

    private Context context;

    public FragmentManager(Context context) {
        this.context = context;
    }

}
