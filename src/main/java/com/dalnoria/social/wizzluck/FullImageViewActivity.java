package com.dalnoria.social.wizzluck;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dalnoria.social.wizzluck.adapter.ImagePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * Full-screen pager over the images passed in "images_array" (paths or URLs), opened at
 * "image_pos". Pages are not clickable here, since no IntentManager is given to the adapter.
 */
@ContentView(R.layout.activity_full_image_view)
public class FullImageViewActivity extends RoboActionBarActivity {

    @InjectView(R.id.pager_photos)
    ViewPager imagePager;
    @InjectView(R.id.pager_indicator)
    CirclePageIndicator circlePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> images = getIntent().getStringArrayListExtra("images_array");
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, images, null);
        imagePagerAdapter.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imagePager.setAdapter(imagePagerAdapter);

        circlePageIndicator.setViewPager(imagePager);
        circlePageIndicator.setCurrentItem(getIntent().getIntExtra("image_pos", 0));
    }
}
