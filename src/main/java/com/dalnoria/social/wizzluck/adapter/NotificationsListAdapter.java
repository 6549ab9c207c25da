/*
 * Shows notifications in a RecyclerView, each row with an optional circular image, its text and a
 * relative time. The adapter keeps its own ArrayList, filled by copying the caller's list in the
 * constructor and refilled by setList. Binding builds an absolute image address from the
 * notification's path and loads it through Glide, while DateTools writes the time text. setList
 * casts the context to an Activity and performs the swap and the change notification on the UI
 * thread.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.model.responses.NotificationsModel;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {

    private Context context;
    /**
     * The adapter's own list, so later changes to the caller's list do not change what is shown.
     */
    private List<NotificationsModel> notifications = new ArrayList<>();

    public NotificationsListAdapter(Context context, List<NotificationsModel> notifications) {
        this.notifications.addAll(notifications);
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public NotificationsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        NotificationsModel notification = notifications.get(position);
        // Only a notification with a non-empty URL gets an image request; otherwise the image view
        // is left as it is.
        if (!TextUtils.isEmpty(notification.getUrl())){
            // The model's URL is appended to a fixed host prefix to form the address that is
            // loaded.
            String url = "http://api.appserver.example" + notification.getUrl();

            // The request is tied to the application context, not to the screen, while the circle
            // transform still uses the adapter's context.
            Glide.with(WLApplication.getInstance().getApplicationContext())
                                    .load(url)
                                    .transform(new CircleTransformationGlide(context))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(holder.ivImg);

        }

        holder.tvText.setText(notification.getContent());

        // DateTools turns the notification timestamp into text and sets it on the time view
        // itself.
        DateTools.setTimeBeforeInNotifications(context, notification.getTimestamp(), holder.tvTime);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        public ImageView ivImg;
        public TextView tvText;
        public TextView tvTime;

        public ViewHolder(View v) {
            super(v);
            ivImg = (ImageView) v.findViewById(R.id.iv_img);
            tvText = (TextView) v.findViewById(R.id.tv_text);
            tvTime = (TextView) v.findViewById(R.id.tv_time);

        }


    }

    /**
     * The context must be an Activity or the cast throws. An empty list is ignored, so this method
     * can never clear the rows.
     */
    public void setList(final List<NotificationsModel> notificationsModelList) {
        if (!notificationsModelList.isEmpty()){
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing, refilling and notifying happen together inside the posted
                    // runnable, so the RecyclerView never sees the list changed without a
                    // notification.
                    notifications.clear();
                    notifications.addAll(notificationsModelList);
                    notifyDataSetChanged();
                }
            });
        }

    }
}
