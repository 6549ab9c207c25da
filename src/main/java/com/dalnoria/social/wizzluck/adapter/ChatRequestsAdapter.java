/*
 * Shows chat requests in a RecyclerView, with received requests first and sent ones after. Only
 * the received rows have accept and decline buttons. setList records how many received requests
 * there are and rebuilds the list in that order on the UI thread; that count marks where the
 * received rows end. Declining removes the row, lowers the count and then tells WizzChatManager;
 * accepting only calls the manager. Tapping a picture stores the profile on Me and opens
 * MainActivity with it, so the context is cast to Activity and MainActivity.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.dalnoria.social.wizzluck.utils.Network;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ChatRequestsAdapter extends RecyclerView.Adapter<ChatRequestsAdapter.ViewHolder> {

    private List<UserProfile> list = new ArrayList<>();
    private Me me;
    private Context context;
    private WizzChatManager chatManager;
    /**
     * Number of leading rows that are received requests; positions below it get accept and
     * decline.
     */
    private int countOfReceivedChatRequests;


    public ChatRequestsAdapter(Context context, Me me,  WizzChatManager chatManager) {
        this.me = me;
        this.context = context;
        this.chatManager = chatManager;
        list.clear();
        // Starts from Me's nearby users; the count is still 0, so no row shows buttons until
        // setList runs.
        list.addAll(me.getNearBy());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_requests, parent, false);
        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (list == null || list.isEmpty()) return;
        final UserProfile userProfile = list.get(position);
        // The title format receives first name and age, both as strings.
        holder.name.setText(String.format(context.getString(R.string.name_plus_age_title), userProfile.getFirstName(), String.valueOf(userProfile.getAge())));


        if (userProfile.getProfilePicture() != null) {
            Glide.with(context).load(userProfile.getProfilePicture().getUrl()).transform(new CircleTransformationGlide(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.profilePicture);
        } else {
            // A reused row drops the previous user's picture and any load still pending for it.
            Glide.clear(holder.profilePicture);
            holder.profilePicture.setImageResource(R.drawable.img_default_avatar_man);
        }

        // DateTools writes the time since the request was sent into the date view.
        DateTools.setTimeBeforeInDailyLuck(context, userProfile.getSentChatRequestDate(), holder.date);

        // Same as position < count: with 2 received and 3 sent, rows 0 and 1 get buttons and rows
        // 2 to 4 don't.
        if (position <= countOfReceivedChatRequests-1){
            holder.declineButton.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.VISIBLE);
            holder.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the row stays and a toast is shown instead.
                    if (Network.isNetworkAvailable((Activity) context)) {
                        // the bound position may be stale after earlier removals
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) return;
                        // The id comes from the profile captured at bind time and is read before
                        // the row is removed.
                        long userId = userProfile.getUserAccountModel().getId();
                        list.remove(currentPosition);
                        // The rows after it move up, so one row fewer shows accept and decline.
                        countOfReceivedChatRequests--;
                        ChatRequestsAdapter.this.notifyItemRemoved(currentPosition);
                        // The row is removed locally before the manager is told.
                        chatManager.declineChatRequest(userId);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepting leaves the row in place and doesn't check the network; the manager
                    // gets the account id.
                    chatManager.acceptChatRequest(userProfile.getUserAccountModel().getId());
                }
            });
        }else {
            // Sent rows hide both buttons; their old listeners stay attached but the hidden
            // buttons can't be tapped.
            holder.declineButton.setVisibility(View.GONE);
            holder.acceptButton.setVisibility(View.GONE);
        }

        holder.profilePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the context to be a MainActivity; the profile goes into Me as the
                // temporary profile and into the intent, which compiles only because UserProfile
                // is Serializable or Parcelable.
                MainActivity activity = (MainActivity) context;
                Intent mainIntent = new Intent(activity, MainActivity.class);
                me.setTmpProfile(userProfile);
                mainIntent.putExtra("OTHER_PROFILE", true);
                mainIntent.putExtra("_id", userProfile);
                activity.startActivity(mainIntent);
            }
        });

    }

    public void setList(final List<UserProfile> chatRequestSent,final List<UserProfile> chatRequestReceived) {
        // The count is set at once on the calling thread, while the list is rebuilt on the UI
        // thread.
        countOfReceivedChatRequests = chatRequestReceived.size();
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.clear();
                if (!chatRequestReceived.isEmpty())
                    list.addAll(chatRequestReceived);
                if (!chatRequestSent.isEmpty())
                    list.addAll(chatRequestSent);
                notifyDataSetChanged();
            }
        });

    }

    public List<UserProfile> getList() {
        // Returns the live list the adapter binds from.
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a row is removed.
        return position;
    }


    /**
     * Holds one row's views, looked up once when the row is created; root is the row view itself.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView name, date;
        private ImageView profilePicture;
        private LinearLayout declineButton, acceptButton;
        public View root;

        public ViewHolder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.name);
            date = (TextView) v.findViewById(R.id.time_stamp);
            profilePicture = (ImageView) v.findViewById(R.id.profile_picture);
            declineButton = (LinearLayout) v.findViewById(R.id.decline_button);
            acceptButton = (LinearLayout) v.findViewById(R.id.accept_button);
            root = v;
        }
    }
}
