/*
 * Pages through a list of profiles inside PinProfileDialogFragment, one inflated layout per
 * ViewPager page. The constructor sizes the navigation arrows to the list's length. Every page is
 * filled through the single UserProfileViewBinder passed in, re-initialized per page with this
 * adapter as its UI-change callback. A remove or chat action reported back dismisses the dialog.
 * Tapping the avatar stores the profile in the Me singleton, opens MainActivity for it and
 * dismisses the dialog.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.OnUIChangeCallback;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.ActionType;
import com.dalnoria.social.wizzluck.fragments.PinProfileDialogFragment;
import com.dalnoria.social.wizzluck.managers.NavigationArrowManager;
import com.dalnoria.social.wizzluck.model.BaseUserProfile;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.ui.ChangedStateOverlayButton;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.UserProfileViewBinder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class PinProfileViewPagerAdapter extends PagerAdapter implements OnUIChangeCallback {
    private Context context;
    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<BaseUserProfile> list;
    private UserProfileViewBinder viewBinder;
    private NavigationArrowManager navigationArrowManager;
    private PinProfileDialogFragment dialog;
    private Me me;

    public PinProfileViewPagerAdapter(Context context,PinProfileDialogFragment dialog, List<BaseUserProfile> list, UserProfileViewBinder viewBinder, NavigationArrowManager navigationArrowManager, Me me) {
        Log.v("asd", "" + list.size());
        this.context = context;
        this.list = list;
        this.viewBinder = viewBinder;
        this.navigationArrowManager = navigationArrowManager;
        this.dialog = dialog;
        // The arrows are set up once from the size at construction; later changes to the list do
        // not reach the arrow manager.
        navigationArrowManager.initArrows(list.size());
        this.me = me;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_view_pager_profile, container, false);
        TextView name = (TextView) layout.findViewById(R.id.tv_user_name);
        TextView location = (TextView) layout.findViewById(R.id.tv_location);
        TextView university = (TextView) layout.findViewById(R.id.tv_university);
        TextView about = (TextView) layout.findViewById(R.id.tv_about);
        TextView lastActive = (TextView) layout.findViewById(R.id.tv_last_active);
        ImageView avatar = (ImageView) layout.findViewById(R.id.circleProfile);
        ChangedStateOverlayButton changedStateButton = (ChangedStateOverlayButton) layout.findViewById(R.id.chat_button);
        final BaseUserProfile userProfile = list.get(position);

        View rootView = layout.findViewById(R.id.profile_action_buttons_layout);

        // A null entry still produces a page, only without any text, image or binder setup.
        if (userProfile != null) {
            // The same binder instance is re-initialized for each page rather than one binder per
            // page.
            viewBinder.init(userProfile, rootView ,false, this);
            viewBinder.fillUserName(name);
            viewBinder.fillLocation(location);
            viewBinder.fillUniversity(university);
            viewBinder.fillDescription(about);
            viewBinder.fillLastActive(lastActive);
            setupImagesProfile(userProfile, avatar, userProfile);
            // The chat button takes its like-button styling from the profile's gender.
            changedStateButton.setIsLikeButton(userProfile.getIsMale(), false);
        }

        container.addView(layout);
        return layout;
    }

    /**
     * In the only call shown, both profile parameters are the same object.
     */
    private void setupImagesProfile(BaseUserProfile userProfile, ImageView avatar, final BaseUserProfile uProfile) {
        Glide.with(context).load(userProfile.getProfilePicture().getUrl())
                            .transform(new CircleTransformationGlide(context))
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(avatar);

        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context must be a MainActivity, and the profile must be a UserProfile, for
                // the casts to succeed. The profile goes both into Me as the temporary profile and
                // into the intent extras before the activity starts and the dialog closes.
                MainActivity activity = (MainActivity) context;
                Intent mainIntent = new Intent(activity, MainActivity.class);
                me.setTmpProfile((UserProfile) uProfile);
                mainIntent.putExtra("OTHER_PROFILE", true);
                mainIntent.putExtra("_id", (UserProfile) uProfile);
                activity.startActivity(mainIntent);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Removes the layout that instantiateItem returned as this page's key.
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as its key, so identity comparison
        // matches a page to its view.
        return view == object;
    }

    @Override
    public void onUIChange(ActionType actionType, UserProfile userProfile) {
        // Both a removal and a chat action close the dialog; other action types are ignored.
        switch (actionType) {
            case REMOVE:
                dialog.dismiss();
                break;
            case CHAT:
                dialog.dismiss();
                break;
        }
    }
}
