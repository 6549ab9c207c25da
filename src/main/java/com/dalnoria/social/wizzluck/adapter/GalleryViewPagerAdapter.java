package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.model.ProfilePicture;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per profile picture, loaded from its URL. With openFullImage set, a tap opens the
 * pictures full screen at the tapped page.
 */
public class GalleryViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ProfilePicture> pictures;
    private boolean openFullImage;
    private LayoutInflater inflater;

    public GalleryViewPagerAdapter(Context context, List<ProfilePicture> pictures, boolean openFullImage) {
        this.context = context;
        this.pictures = pictures;
        this.openFullImage = openFullImage;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_image_pager, container, false);
        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        String url = pictures.get(position).getUrl();
        if (url != null && !url.isEmpty()) {
            Picasso.with(context).load(url).into(ivImage);
        }

        if (openFullImage) {
            ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urls = new ArrayList<>();
                    for (ProfilePicture picture : pictures) {
                        urls.add(picture.getUrl());
                    }
                    new IntentManager(context).startFullImageActivity(urls, position);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
