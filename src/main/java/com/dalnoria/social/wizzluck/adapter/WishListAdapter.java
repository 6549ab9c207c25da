package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Lists wish-list users, each row with a picture, a pseudo and a live countdown to that user's
 * stored end time. setUsers takes the end times from shared preferences and fixes the row order.
 * Every getView inflates a new row, and setInfo starts a one-second CountDownTimer writing into
 * it. One timer is kept per username, so binding a user again stops the earlier timer.
 */
public class WishListAdapter extends BaseAdapter {
    private static final String TAG = "com.dalnoria.social.wizzluck.adapter.WishListAdapter";

    /**
     * Pads each time field to two digits, so 5 becomes "05".
     */
    private DecimalFormat formatter = new DecimalFormat("00");
    private Context context;
    private List<UserProfile> users;
    /**
     * The countdown running for each user's row, by username.
     */
    private Map<String, CountDownTimer> timers = new HashMap<>();

    public WishListAdapter(Context context, Map<String, UserProfile> rowItems) {
        this.context = context;
        setUsers(rowItems);
        Log.d(TAG, "WIZZ LIST ADAPTER "+Integer.toString(rowItems.size()));
    }

    @Override
    public int getCount() {
        return (users == null) ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return (users == null || position >= users.size()) ? null : users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (users == null || users.size() == 0)
            return null;
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = new ViewHolder();
        // convertView is not reused: a fresh row is inflated each time, so no view holder is
        // carried between rows.
        convertView = mInflater.inflate(R.layout.row_wish, null);
        if (convertView == null) {
            Log.e(TAG, "convertView is null");
        } else {
            holder.profile_picture = (ImageView) convertView
                    .findViewById(R.id.profilePicture);
            holder.connection_state = (ImageView) convertView
                    .findViewById(R.id.connection_state);
            holder.pseudo = (TextView) convertView.findViewById(R.id.pseudo);
            holder.countdown = (TextView) convertView
                    .findViewById(R.id.countdown);
            // The position is read without a bounds check, so it must be below getCount.
            UserProfile user = users.get(position);
            if (user != null) {
                setInfo(holder, user);
                holder.set = true;
            }
        }
        return convertView;
    }

    private void setInfo(ViewHolder holder, UserProfile user) {
        // c holds now in epoch milliseconds; the GMT zone does not change that value.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(System.currentTimeMillis());
        // A user without a picture keeps the row's default one.
        if (user.getProfilePicture() != null)
            Glide.with(context)
                    .load(user.getProfilePicture().getUrl())
                    .transform(new CircleTransformationGlide(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.profile_picture);

        holder.pseudo.setText(user.getPseudo());
        Calendar c2 = Calendar.getInstance();
        // Example: an end time 3,725,000 ms after now gives a 3,725,000 ms timer whose first ticks
        // show 01:02:05 or just below.
        c2.setTimeInMillis(user.getCountdown());
        c2.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Duration is the stored end time minus now, both epoch milliseconds that time zones do
        // not change; a past end time gives a non-positive duration. Each bind starts its own
        // timer writing into that row's countdown text and cancels the one that the user's
        // previous row still ran.
        CountDownTimer previousTimer = timers.put(user.getUsername(), new CountDownTimer(c2.getTimeInMillis() - c.getTimeInMillis(),
                1000L) {
            Calendar c = Calendar.getInstance();
            // The countdown view is captured when the timer starts, so each timer writes into the
            // row it was started for.
            TextView cd = holder.countdown;

            // Nothing happens at the end, so the text keeps the value of the last tick.
            public void onFinish() {
            }

            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are read as a GMT time of day, so hour, minute and
                // second come out as the remaining span; for example, 65,000 ms gives 00:01:05.
                c.setTimeInMillis(millisUntilFinished);
                c.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date_string = formatter.format(c.get(Calendar.HOUR_OF_DAY)) + ":"
                        + formatter.format(c.get(Calendar.MINUTE)) + ":"
                        + formatter.format(c.get(Calendar.SECOND));
                cd.setText(date_string);
            }
        }.start());
        if (previousTimer != null)
            previousTimer.cancel();
    }

    /**
     * Replaces the rows with the map's values, in the map's iteration order. For each profile, the
     * end time stored in the PROFILE_APP preferences under its pseudo replaces its countdown; the
     * profile keeps its own value when no entry exists. The passed profiles themselves are
     * changed. No notify is sent, so callers refresh the list.
     */
    public void setUsers(Map<String, UserProfile> rowItems) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        SharedPreferences prefs = context.getSharedPreferences("PROFILE_APP", Context.MODE_PRIVATE);

        for (Map.Entry<String, UserProfile> item : rowItems.entrySet())
            item.getValue().setCountdown(prefs.getLong(item.getValue().getPseudo(), item.getValue().getCountdown()));
        this.users = new ArrayList<>(rowItems.values());
    }

    /**
     * Holds the row's view references; set is marked true once setInfo has filled the row.
     */
    private class ViewHolder {
        Boolean set = false;
        TextView pseudo;
        TextView countdown;
        ImageView profile_picture;
        ImageView connection_state;
    }

}
