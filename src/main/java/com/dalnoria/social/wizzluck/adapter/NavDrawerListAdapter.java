package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.NavDrawerItem;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * Adapter for the navigation drawer: position 0 is the profile header and every other position is
 * a menu item.
 */
public class NavDrawerListAdapter extends BaseAdapter {
    private static final String TAG = "NavDrawerListAdapter";

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems;

    private Me me;
    private ChatXmppSmack mChatXmppSmack;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        me = Me.getInstance();
        mChatXmppSmack = ChatXmppSmack.getInstance();
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The header and the menu items have their own layouts, so a row is reused only for its kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position 0 always shows the profile header, whatever navDrawerItems holds at index 0.
        if (position == 0)
            return setProfileItem(convertView);
        else
            return setItem(position, convertView);
    }

    private View setProfileItem(View convertView) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_header_profile, null);
        }
        if (convertView == null) {
            Log.e(TAG, "convertView is null");
        } else {
            ImageView circleImageView = (ImageView) convertView.findViewById(R.id.circleProfile);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            // The title is highlighted when me.getItemChecked() equals the row position, which is
            // 0 for the header.
            txtTitle.setTextColor(context.getResources().getColor(me.getItemChecked() == 0 ? R.color.second_color : R.color.text_color));

            // With no picture URL, Glide is skipped and the image view is left as it was.
            if (me.getProfile().getProfilePicture().getUrl() != null)
                Glide.with(context)
                        .load(me.getProfile().getProfilePicture().getUrl())
                        .transform(new CircleTransformationGlide(context))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(circleImageView);

            txtTitle.setText(me.getProfile().getFirstName());
        }
        return convertView;
    }

    private View setItem(int position, View convertView) {
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }
        if (convertView == null) {
            Log.e(TAG, "convertView is null");
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutItem);
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
            TextView txtCount = (TextView) convertView.findViewById(R.id.counter);

            if (context != null) {
                // Odd positions (1, 3, 5, and so on) get the light background.
                if (position % 2 > 0 && relativeLayout != null)
                    relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.main_color_light));

                if (txtTitle != null) {
                    // The same highlight rule as the header: the title gets the accent color when
                    // its position is the checked item.
                    txtTitle.setTextColor(context.getResources().getColor(me.getItemChecked() == position ? R.color.second_color : R.color.text_color));
                    txtTitle.setText(navDrawerItems.get(position).getTitle());
                }
            }
            if (imgIcon != null) {
                imgIcon.setImageResource(navDrawerItems.get(position).getIcon());
                imgIcon.setVisibility(View.VISIBLE);
            }

            // Only position 3 can show a counter, equal to unread chat messages plus received
            // requests. For example, 2 unread and 1 request show "3".
            if (position == 3 && navDrawerItems.get(position).getCounterVisibility()) {
                Integer nb = mChatXmppSmack.getNbMessageNotRead();
                nb += Me.getInstance().getCountReceivedRequests(context);
                if (nb > 0) {
                    if (txtCount != null) {
                        txtCount.setText(nb.toString());
                        txtCount.setVisibility(View.VISIBLE);
                    }
                    // Returning here keeps the counter visible; otherwise it falls through and is
                    // hidden, including when the total is 0.
                    return convertView;
                }
            }

            if (txtCount != null) {
                txtCount.setVisibility(View.GONE);
            }
        }
        return convertView;
    }
}
