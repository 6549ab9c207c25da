/*
 * Starts the app's screens from the injected Context, copying any extras the caller supplies into
 * the new intent. Sign-up is started for a result under IntentData.REQUEST_SIGN_UP_USER, so it
 * needs an Activity context. The other screens use plain startActivity.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalnoria.social.wizzluck.FullImageViewActivity;
import com.dalnoria.social.wizzluck.activities.ProfileActivity;
import com.dalnoria.social.wizzluck.activities.PublicProfileActivity;
import com.dalnoria.social.wizzluck.activities.RemovedUserActivity;
import com.dalnoria.social.wizzluck.activities.SettingsActivity;
import com.dalnoria.social.wizzluck.activities.SignUpActivity;
import com.dalnoria.social.wizzluck.constants.IntentData;
import com.google.inject.Inject;

import java.util.ArrayList;

/**
 * Centralize intent manage to call different activity
 */
public class IntentManager {

    private Context context;

    @Inject
    public IntentManager(Context context) {
        this.context = context;
    }

    /**
     * Copies every extra from data into the sign-up intent. The outcome is delivered to the
     * calling activity's onActivityResult under REQUEST_SIGN_UP_USER, and the cast fails if
     * context is not an Activity.
     */
    public void startSignUpActivity(Intent data) {
        Intent signUpIntent = new Intent(context, SignUpActivity.class);
        signUpIntent.putExtras(data);
        ((Activity) context).startActivityForResult(signUpIntent, IntentData.REQUEST_SIGN_UP_USER);
    }

    public void startRemovedUserActivity() {
        Intent removedUserIntent = new Intent(context, RemovedUserActivity.class);
        context.startActivity(removedUserIntent);
    }

    public void startSettingsActivity() {
        Intent settingsIntent = new Intent(context, SettingsActivity.class);
        context.startActivity(settingsIntent);
    }

    public void startProfileActivity() {
        Intent profileIntent = new Intent(context, ProfileActivity.class);
        context.startActivity(profileIntent);
    }

    /**
     * All entries of extras, such as the profile to show, are copied into the intent unchanged.
     */
    public void startPublicProfileActivity(Bundle extras) {
        Intent profileIntent = new Intent(context, PublicProfileActivity.class);
        profileIntent.putExtras(extras);
        context.startActivity(profileIntent);
    }

    /**
     * The list and the starting index go under the keys images_array and image_pos; position is
     * expected to index into imagesList.
     */
    public void startFullImageActivity(ArrayList<String> imagesList, int position) {
        Intent intent = new Intent(context, FullImageViewActivity.class);
        intent.putExtra("images_array", imagesList);
        intent.putExtra("image_pos", position);
        context.startActivity(intent);
    }
}
