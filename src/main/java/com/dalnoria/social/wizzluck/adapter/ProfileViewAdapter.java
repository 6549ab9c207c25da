package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.model.UserProfileModified;
import com.dalnoria.social.wizzluck.model.ViewsProfile;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * Lists the users who viewed the profile, one row each with avatar, name and age, view count and
 * time since the last view.
 */
public class ProfileViewAdapter extends RecyclerView.Adapter<ProfileViewAdapter.ViewHolder> {

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAvatar;
        public TextView tvNameAge;
        public TextView tvViewsCount;
        public TextView tvTimeBefore;

        // Accepts the entire item row and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
            tvNameAge = (TextView) itemView.findViewById(R.id.tv_name_age);
            tvViewsCount = (TextView) itemView.findViewById(R.id.tv_views_count);
            tvTimeBefore = (TextView) itemView.findViewById(R.id.tv_time_before);
        }
    }

    private List<UserProfileModified> userProfiles;
    private Context context;

    // Takes the viewers list out of the profile views result
    public ProfileViewAdapter(Context context, ViewsProfile viewsProfile) {
        // The list from getResults is kept as given, and getItemCount calls size() on it, so a
        // null result fails at the first layout pass.
        userProfiles  = viewsProfile.getResults();
        this.context = context;

    }

    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public ProfileViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.profile_view_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ProfileViewAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        final UserProfileModified userProfile = userProfiles.get(position);

        // Set item views based on your views and data model
        Glide.with(WLApplication.getInstance().getApplicationContext())
                .load(userProfile.getProfilePicture() != null ? userProfile.getProfilePicture().getUrl() : null)
                .transform(new CircleTransformationGlide(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.ivAvatar);

        // Renders as "Name, 27"; getAge must give an integer value for %d.
        holder.tvNameAge.setText(String.format("%s, %d", userProfile.getFirstName(), userProfile.getAge()));
        // Every bind sets a new listener over the old one, so a recycled row opens the profile of
        // the user now bound to it.
        holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast below requires the constructor's context to be a MainActivity; any
                // other context throws ClassCastException on tap.
                Bundle bundle = new Bundle();
                bundle.putInt("user_profile_id_key", userProfile.getId());
                ((MainActivity)context).displayView(FRAGMENT.OTHER_PROFILE_BY_ID, bundle, true);
            }
        });
        holder.tvViewsCount.setText(String.valueOf(userProfile.getViewed().getViewed_count()));
        // getViewed must be non-null for every result, since it supplies both the count and the
        // last-view time.
        DateTools.setTimeBeforeInDailyLuck(context,userProfile.getViewed().getLastViewed(),holder.tvTimeBefore);

    }

    // Returns the total count of items in the list
    @Override
    public int getItemCount() {
        return userProfiles.size();
    }



}
