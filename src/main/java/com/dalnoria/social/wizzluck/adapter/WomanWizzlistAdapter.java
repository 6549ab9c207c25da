package com.dalnoria.social.wizzluck.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.WomanWizzlistResult;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.dalnoria.social.wizzluck.utils.PeopleListTrackedFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * Lists users from wizzlist results, each with a picture, an optional connection icon, a pseudo,
 * when they were added, and an add button. getView fills recycled rows held through a ViewHolder
 * in the view tag. When a fragment was given, the add button opens a confirm dialog through
 * addToWishList, which hands the user to that fragment. Whether a user is already listed is
 * checked against the shared Me wish list and conversations at bind time.
 */
public class WomanWizzlistAdapter extends BaseAdapter {
    private static final String TAG = "NearByListAdapter";

    private Context context;
    private Me me = Me.getInstance();
    private PeopleListTrackedFragment wizzlistFragment;
    private List<WomanWizzlistResult> rowItems;
    /**
     * Taken once at construction and used as now for every relative added time, so those texts
     * count from when the adapter was built.
     */
    private long currentTime;
    /**
     * Shows the connection icon when true and hides it with GONE when false; showStatus changes it
     * for rows bound afterwards.
     */
    private Boolean show = true;


    public WomanWizzlistAdapter(Context context, List<WomanWizzlistResult> items, PeopleListTrackedFragment wizzlistFragment) {
        this.context = context;
        rowItems = items;
        this.wizzlistFragment = wizzlistFragment;
        currentTime = System.currentTimeMillis();
    }

    public void showStatus(Boolean show) {
        this.show = show;
    }

    @Override
    public int getCount() {
        return (rowItems == null) ? 0 : rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return (rowItems == null) ? null : rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /* private view holder class */
    private class ViewHolder {
        ImageView profile_picture;
        ImageView connection;
        TextView pseudo;
        TextView location;
        ImageView add;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("NearbyListAdapter", "getView start");
        if (rowItems == null || rowItems.size() <= position) {
            Log.d("NearbyListAdapter", "getView end null");
            return null;
        }

        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        // A new row is inflated, its views are looked up once and stored in the tag; a recycled
        // row reuses that holder, so every field below is set on each bind to clear the previous
        // user's state.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_nearby, null);
            holder = new ViewHolder();

            holder.profile_picture = (ImageView) convertView.findViewById(R.id.profilePicture);
            holder.connection = (ImageView) convertView.findViewById(R.id.connection_state);
            holder.pseudo = (TextView) convertView.findViewById(R.id.pseudo);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.add = (ImageView) convertView.findViewById(R.id.add_friend);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final UserProfile user = rowItems.get(position).getUserProfile();
        // Without a profile picture no image load is started for this row; a reused row drops the
        // previous user's picture and any load still pending for it.
        if (user.getProfilePicture() != null) {
            Glide.with(context)
                    .load(user.getProfilePicture().getUrl())
                    .transform(new CircleTransformationGlide(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.profile_picture);
        } else {
            Glide.clear(holder.profile_picture);
            holder.profile_picture.setImageResource(R.drawable.img_default_avatar_man);
        }

        if (show) {
            Log.e(TAG, user.getPseudo() + " isConnected : " + user.getConnected().toString());
            Resources resources = context.getResources();
            holder.connection.setImageDrawable(resources.getDrawable(R.drawable.ic_disconnect));
            // The disconnected icon shows only for a user who is not connected.
            holder.connection.setVisibility(user.getConnected() ? View.INVISIBLE : View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE also frees the icon's space.
            holder.connection.setVisibility(View.GONE);
        }
        holder.pseudo.setText(user.getPseudo());
        try {
            // The last-added time is parsed with the yyyy-MM-dd'T'HH:mm:ss pattern and shown
            // relative to currentTime at day granularity with abbreviated months; a time two days
            // before currentTime gives a span such as 2 days ago.
            long timestamp = DateTools.getTimeStamp(rowItems.get(position).getLastAdded(), "yyyy-MM-dd'T'HH:mm:ss");
            holder.location.setText(context.getString(R.string.added) + " " + DateUtils.getRelativeTimeSpanString(timestamp, currentTime, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH));
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            holder.location.setText(user.getDistanceString());
        }


        // Without a fragment there is nowhere to add the user, so the button is hidden.
        if (wizzlistFragment == null) {
            holder.add.setVisibility(View.GONE);
        } else {
            // Users already in the wish list or in a conversation, keyed by username, get the grey
            // icon and no listener, also when the row was bound to another user before.
            if (me.getWishList().containsKey(user.getUsername())
                    || me.getConversations().containsKey(user.getUsername())) {
                holder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_none_nearby));
                holder.add.setOnClickListener(null);
            } else {
                // The add icon is blue for a male user and pink otherwise.
                if (user.getIsMale()) {
                    holder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_blue_nearby));
                } else {
                    holder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_pink_nearby));
                }
                // A final copy lets the listener reach this row's add button.
                final ViewHolder addHolder = holder;
                holder.add.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The bound position, not the user, goes to addToWishList, which looks the
                        // user up again in rowItems when clicked.
                        addToWishList(position, addHolder.add);
                    }
                });
            }
            Log.d("NearbyListAdapter", "getView end null");
        }

        return convertView;
    }

    /**
     * Confirms the add in a dialog titled with the user's pseudo: yes stops further clicks on that
     * row's button and passes the profile to the fragment, and no just closes the dialog.
     */
    private void addToWishList(int position, final ImageView addButton) {
        // Out-of-range positions, possible after setRowItems swapped in a shorter list, do
        // nothing.
        if (position < 0 || position >= rowItems.size())
            return;
        final UserProfile userProfile = rowItems.get(position).getUserProfile();
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(userProfile.getPseudo());
        alert.setMessage(context.getResources().getString(R.string.add_to_wishlist));
        alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                // This keeps the same button from starting a second add until a later bind sets a
                // listener again, which turns clicking back on.
                addButton.setClickable(false);
                if (wizzlistFragment != null)
                    wizzlistFragment.addUserToWishList(userProfile);
            }
        });

        alert.setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        alert.show();

    }

    /**
     * Swaps the list reference without notifying; callers refresh the view so the rows match the
     * new list.
     */
    public void setRowItems(List<WomanWizzlistResult> rowItems) {
        this.rowItems = rowItems;
    }

}
