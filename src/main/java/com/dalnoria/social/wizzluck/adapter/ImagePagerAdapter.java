/*
 * Pages through image paths, each page an image view that Picasso fills from a local file or a URI
 * string. Tapping a page hands a copy of the whole list and that page's position to IntentManager
 * to open the full-image screen. The inflated page view is itself the key object that
 * instantiateItem returns, that isViewFromObject compares and that destroyItem removes.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> images;
    private LayoutInflater inflater;
    /**
     * Read in instantiateItem, so a new type applies to pages as they are created.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    private IntentManager intentManager;

    public ImagePagerAdapter(Context context, List<String> images, IntentManager intentManager) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
        this.intentManager = intentManager;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_image_pager, null);
        final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
        ivImage.setScaleType(scaleType);
        // A null list or a missing, null or empty path leaves the page blank, though it still
        // opens the full-image screen on tap.
        if (images != null && !images.isEmpty()
                && images.size() > position && images.get(position) != null && !images.get(position).isEmpty()){
            String imagePath = images.get(position);
            // A path containing the external storage directory is loaded as a File; any other is
            // handed to Picasso as a string.
            if (imagePath.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                File file = new File(imagePath);
                Picasso.with(context).load(file).into(ivImage);
            } else {
                Picasso.with(context).load(images.get(position)).into(ivImage);
            }
        }

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intentManager != null) {
                    // Passes a copy, so the opened screen gets its own list.
                    intentManager.startFullImageActivity(new ArrayList<String>(images), position);
                }
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Page count is the list size, read at each call.
        return images.size();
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
