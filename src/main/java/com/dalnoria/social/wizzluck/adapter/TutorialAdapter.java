package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnoria.social.wizzluck.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the four tutorial images, which the constructor loads once. Each page is an
 * item_tutorial layout that instantiateItem adds to the pager and destroyItem removes.
 */
public class TutorialAdapter extends PagerAdapter {

    private static final String TAG = "com.dalnoria.social.wizzluck.adapter.TutorialAdapter";
    private Context context;
    private List<Drawable> drawables = new ArrayList<Drawable>();

    public TutorialAdapter(Context context) {
        this.context = context;
        try {
            drawables.add(context.getResources().getDrawable(R.drawable.tuto_radar));
            drawables.add(context.getResources().getDrawable(R.drawable.tuto_profile));
            drawables.add(context.getResources().getDrawable(R.drawable.tuto_wizzlist));
            drawables.add(context.getResources().getDrawable(R.drawable.tuto_chat));
        } catch (OutOfMemoryError error) {
            Log.e(TAG, "Out of memory for tutorial");
        }
    }

    @Override
    public int getCount() {
        return drawables.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so key and view are
        // compared by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemVew = inflater.inflate(R.layout.item_tutorial, container, false);
        ImageView image = (ImageView) itemVew.findViewById(R.id.image);

        image.setImageDrawable(drawables.get(position));

        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(itemVew);

        return itemVew;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_tutorial to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

}
