/*
 * Backs a ListView of nearby user profiles with one reusable row per user. getView inflates a row
 * once, caches its views in a ViewHolder kept as the row's tag, then fills a circular avatar, the
 * pseudo and a seen-date or distance line. Each call to getView reads the shared Me singleton to
 * decide whether the add button is active. When a PeopleListTrackedFragment was given, the add
 * button opens a yes/no dialog whose positive answer hands the profile to that fragment.
 * setRowItems swaps the list without notifying, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.PeopleListTrackedFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class NearByListAdapter extends BaseAdapter {
    private static final String TAG = "NearByListAdapter";
    private List<UserProfile> rowItems;
    private Context context;
    private PeopleListTrackedFragment nearbyTab;
    private Me me = Me.getInstance();
    private Boolean show = true;

    public NearByListAdapter(Context context, List<UserProfile> rowItems, PeopleListTrackedFragment nearbyTab) {
        this.context = context;
        this.rowItems = rowItems;
        this.nearbyTab = nearbyTab;
    }

    public void showStatus(Boolean show) {
        this.show = show;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows rather than failing.
        return (rowItems == null) ? 0 : rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Only the null list is guarded; a position beyond the list still throws from List.get.
        return (rowItems == null) ? null : rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow list order and do not stay with a user when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.d("NearbyListAdapter", "getView start");
        // With no list, or a position past its end (for example position 5 of a 5-item list), the
        // method returns no view instead of letting get throw.
        if (rowItems == null || rowItems.size() <= position) {
            Log.d("NearbyListAdapter", "getView end null");
            return null;
        }

        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Inflating with a null parent means the row root's XML layout parameters are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.row_nearby, null);
            holder = new ViewHolder();
            holder.profile_picture = (ImageView) convertView.findViewById(R.id.profilePicture);
            holder.connection = (ImageView) convertView.findViewById(R.id.connection_state);
            holder.pseudo = (TextView) convertView.findViewById(R.id.pseudo);
            holder.location = (TextView) convertView.findViewById(R.id.location);
            holder.add = (ImageView) convertView.findViewById(R.id.add_friend);
            // Storing the holder as the tag lets a recycled row skip the five findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserProfile user = rowItems.get(position);

        if (user.getProfilePicture() != null) {
            Glide.with(context).load(user.getProfilePicture().getUrl())
                    .transform(new CircleTransformationGlide(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.profile_picture);

        } else {
            // A reused row drops the previous user's picture and any load still pending for it.
            Glide.clear(holder.profile_picture);
            holder.profile_picture.setImageResource(R.drawable.img_default_avatar_man);
        }

        // The connection-state indicator is hidden for every user.
        holder.connection.setVisibility(View.GONE);

        holder.pseudo.setText(user.getPseudo());
        // The seen-date text is preferred; if building it throws anything, the row falls back to
        // the distance text.
        try {
            holder.location.setText(user.getDateSawString());
        }catch (Exception e){
            Log.e(TAG,e.toString());
            holder.location.setText(user.getDistanceString());
        }

        // Without a fragment there is nowhere to send a wish-list request, so the add button is
        // hidden entirely.
        if(nearbyTab == null) {
            holder.add.setVisibility(View.GONE);
        }else {
            // The gender-coloured add icon and its click handler apply only to users absent from
            // both the wish list and the conversations; others get the neutral icon and no handler.
            if(!me.getWishList().containsKey(user.getUsername())
                    && !me.getConversations().containsKey(user.getUsername())) {

                if (user.getIsMale()) {
                    holder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_blue_nearby));
                } else {
                    holder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_pink_nearby));
                }

                // A final copy of the holder lets the anonymous listener reach the add button. The
                // position it passes is the one bound at this time.
                final ViewHolder holder1 = holder;
                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToWishList(position, holder1.add);
                    }
                });

            } else {
                holder.add.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_none_nearby));
                // A reused row drops the handler bound for the user it showed before.
                holder.add.setOnClickListener(null);
            }
            Log.d("NearbyListAdapter", "getView end null");
        }
        return convertView;
    }

    /**
     * The index is checked against the current list, because the list may have been replaced since
     * the row was bound. The dialog is titled with the user's pseudo.
     */
    private void addToWishList(int i, final ImageView addButton) {
        if (i >= 0 && i < rowItems.size()) {
            final UserProfile userProfile = rowItems.get(i);
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setTitle(userProfile.getPseudo());
            alert.setMessage(context.getResources().getString(R.string.add_to_wishlist));

            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The button stops accepting clicks before the fragment is asked to add the
                    // user, so a second confirmation cannot follow on this row.
                    addButton.setClickable(false);
                    if (nearbyTab != null) {
                        nearbyTab.addUserToWishList(userProfile);
                    }
                }
            });

            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* cancelled */
                }
            });

            alert.show();
        }
    }

    /**
     * Only the reference is replaced; no change notification is sent from here.
     */
    public void setRowItems(List<UserProfile> rows) {
        rowItems = rows;
    }

    /**
     * Caches the row's child views so rebinding a recycled row does not search the view tree
     * again.
     */
    private class ViewHolder {

        ImageView profile_picture;
        ImageView connection;
        TextView location;
        TextView pseudo;
        ImageView add;
    }

}
