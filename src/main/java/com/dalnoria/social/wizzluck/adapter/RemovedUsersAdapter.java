package com.dalnoria.social.wizzluck.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.managers.SettingsManager;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.Network;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Lists the users the account has removed, each row showing name with age, a picture and a revert
 * button. When the network is up, the button asks SettingsManager to restore the user and drops
 * the row. Rows are recycled through a ViewHolder kept in the view tag. data is the same list
 * handed to ArrayAdapter, so both remove() and setData change what the list shows.
 */
public class RemovedUsersAdapter extends ArrayAdapter<UserProfile> {
    private Context context;
    private List<UserProfile> data;
    private SettingsManager settingsManager;

    private static class ViewHolder {
        TextView tvName;
        CircleImageView ivUser;
        ImageView ivRevertUser;
    }

    public RemovedUsersAdapter(Context context, List<UserProfile> removedUsers, SettingsManager settingsManager) {
        super(context, R.layout.item_removed_user, removedUsers);
        this.context = context;
        this.data = removedUsers;
        this.settingsManager = settingsManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; a reused row gets its ViewHolder
        // back from the tag.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView  = inflater.inflate(R.layout.item_removed_user, null);
            viewHolder = new ViewHolder();

            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.ivUser = (CircleImageView) convertView.findViewById(R.id.iv_user_image);
            viewHolder.ivRevertUser = (ImageView) convertView.findViewById(R.id.iv_revert_action);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UserProfile removedUser = data.get(position);
        // The name_plus_age_title format gets the first name and the age, already turned into a
        // String.
        viewHolder.tvName.setText(String.format(context.getString(R.string.name_plus_age_title),
                removedUser.getFirstName(), String.valueOf(removedUser.getAge())));
        Picasso.with(context).load(removedUser.getProfilePicture().getUrl()).into(viewHolder.ivUser);
        viewHolder.ivRevertUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast to Activity here, so the adapter must be built with an
                // Activity context.
                if (Network.isNetworkAvailable((Activity) context)){
                    settingsManager.restoreUserFromRemovedList(removedUser.getUserAccountModel().getId());
                    // The restore is sent by the account id, while the row is removed by the
                    // profile object itself.
                    RemovedUsersAdapter.this.remove(removedUser);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, context.getString(R.string.message_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    /**
     * Replaces the contents in place rather than the list reference, so the list stays shared with
     * ArrayAdapter.
     */
    public void setData(List<UserProfile> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }
}
