package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;

import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.model.ProfilePicture;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per profile picture, loaded from its URL (an ImagePagerAdapter over the pictures'
 * URLs). With openFullImage set, a tap opens the pictures full screen at the tapped page.
 */
public class GalleryViewPagerAdapter extends ImagePagerAdapter {

    public GalleryViewPagerAdapter(Context context, List<ProfilePicture> pictures, boolean openFullImage) {
        super(context, urls(pictures), openFullImage ? new IntentManager(context) : null);
    }

    private static List<String> urls(List<ProfilePicture> pictures) {
        List<String> urls = new ArrayList<>();
        for (ProfilePicture picture : pictures) {
            urls.add(picture.getUrl());
        }
        return urls;
    }
}
