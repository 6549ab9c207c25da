package com.dalnoria.social.wizzluck;

import com.dalnoria.social.wizzluck.model.UserProfile;

import java.util.List;

/**
 * Success delivers the profiles found; failure carries nothing.
 */
public interface OnSearchFinishedCallback {
    void onFinish(List<UserProfile> results);

    void onFail();
}
