package com.dalnoria.social.wizzluck;

import com.dalnoria.social.wizzluck.enums.ActionType;
import com.dalnoria.social.wizzluck.model.UserProfile;

/**
 * Told which profile action button was used, so the screen showing the profile can update.
 */
public interface OnUIChangeCallback {
    void onUIChange(ActionType actionType, UserProfile profile);
}
