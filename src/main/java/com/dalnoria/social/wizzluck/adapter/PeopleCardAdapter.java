/*
 * Shows user profiles as cards in a RecyclerView for the daily-luck or nearby page. Each bind
 * creates a new UserProfileViewBinder for the card's action buttons and registers this adapter as
 * its removal listener and UI callback. A removal callback then deletes the matching row and
 * animates its removal. Binders are also kept in a map keyed by position, which tryToShowTutorial
 * walks to anchor a tutorial to one card's button. setUserProfiles reloads the list from the Me
 * singleton's daily-meet or nearby data.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.OnUIChangeCallback;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.ActionType;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.enums.TutorialTypes;
import com.dalnoria.social.wizzluck.interfaces.OnUserRemovedListener;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.TutorialManager;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.UserProfileViewBinder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleCardAdapter extends RecyclerView.Adapter<PeopleCardAdapter.ViewHolder> implements OnUIChangeCallback, OnUserRemovedListener {

    public enum CardButtonType {
        CROSS,
        ACTION,
        CHAT_DIRECTLY,
        LIKE
    }

    /**
     * A private copy of the profiles; onUserRemoved and setUserProfiles change it, and each change
     * is followed by a notification.
     */
    private ArrayList<UserProfile> userProfiles;
    private PeopleCardButtonClickListener listener;
    private UserProfileViewBinder userProfileViewBinder;
    private Context context;
    private IntentManager intentManager;
    private PageType pageType;
    private TutorialManager tutorialManager;
    private Me me = Me.getInstance();
    /**
     * Holds the binder created by the latest bind of each position. Binding the same position
     * again replaces its entry.
     */
    private Map<Integer, UserProfileViewBinder> binderMap;

    public PeopleCardAdapter(Context context, List<UserProfile> userProfiles,
                             PageType pageType, PeopleCardButtonClickListener listener,
                             IntentManager intentManager, TutorialManager tutorialManager) {
        this.pageType = pageType;
        this.userProfiles = new ArrayList<>(userProfiles);
        this.listener = listener;
        this.intentManager = intentManager;
        this.context = context;
        this.tutorialManager = tutorialManager;
        this.binderMap = new HashMap<>();
    }

    @Override
    public void onUIChange(ActionType actionType, UserProfile userProfile) {
        switch (actionType) {
            case CHAT:

                break;
            case REMOVE:

                break;
        }
    }



    @Override
    public void onUserRemoved(long userId) {
        removeUserFromUI(userId);
    }

    /**
     * Removes the first profile whose account id matches, then notifies only that position so the
     * RecyclerView animates the gap. An empty list or an unknown id leaves everything unchanged.
     */
    private void removeUserFromUI(long userId) {
        if (userProfiles != null && !userProfiles.isEmpty()) {
            int pos = -1;
            for (int i =0; i < userProfiles.size(); i++) {
                if (userId == userProfiles.get(i).getUserAccountModel().getId()) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                userProfiles.remove(pos);
                notifyItemRemoved(pos);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.people_card_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserProfile userProfile = userProfiles.get(position);
        //set square form
        createSquareForm(holder.root, 2);

        // The profile model records which adapter position it is currently shown at.
        userProfile.setCurrentPositionOfProfileInView(position);

        // A fresh binder is made on every bind, and the field always holds the one from the most
        // recent bind.
        userProfileViewBinder = new UserProfileViewBinder(context);
        boolean isPeopleAdapter = true;
        // The binder is given this card's action-button layout, the people-adapter flag and this
        // adapter as its UI-change callback.
        userProfileViewBinder.init(userProfile, holder.root.findViewById(R.id.profile_action_buttons_layout), isPeopleAdapter, this);
        userProfileViewBinder.setOnUserRemovedListener(this);

        // Only a profile with a picture gets a Glide request, which caches the transformed result
        // on disk.
        if (userProfile.getProfilePicture() != null) {
            Glide.with(WLApplication.getInstance().getApplicationContext())
                    .load(userProfile.getProfilePicture().getUrl())
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.ivProfilePhoto);
        }

        // Tapping the photo asks MainActivity to show the OTHER_PROFILE fragment with this page
        // type and the bind-time position in a Bundle. The context must be a MainActivity or the
        // cast throws.
        holder.ivProfilePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("page_type_key", pageType);
                bundle.putInt("position_key", position);

                ((MainActivity) context).displayView(FRAGMENT.OTHER_PROFILE, bundle, true);

            }
        });

        // Produces text such as "<first name>, 27" from the first name and the integer age.
        holder.tvNameAge.setText(String.format("%s, %d", userProfile.getFirstName(), userProfile.getAge()));

        // Daily luck shows a clock icon and the time since the user was seen. A failure while
        // formatting the date is only printed, leaving the previous text. Nearby shows a distance
        // icon and distance. Any other page type leaves both views as they were.
        if (pageType == PageType.DAILY_LUCK) {
            holder.ivParameterIcon.setImageResource(R.drawable.ic_dailyluck_time);
            try {
                DateTools.setTimeBeforeInDailyLuck(context, userProfile.getDateSaw(), holder.tvParameterValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pageType == PageType.NEAR_BY) {
            holder.ivParameterIcon.setImageResource(R.drawable.ic_nearby_distance);
            holder.tvParameterValue.setText(userProfile.getDistanceString());
        }

        // The binder is recorded under the position it was bound at, for later use by
        // tryToShowTutorial.
        binderMap.put(position, userProfileViewBinder);

    }


    @Override
    public int getItemCount() {
        return userProfiles.size();
    }

    /**
     * Only DAILY_LUCK and NEAR_BY reload the list. Any other type keeps the current items but
     * still triggers a full refresh.
     */
    public void setUserProfiles(PageType type) {
        switch (type) {
            case DAILY_LUCK:
                userProfiles.clear();
                userProfiles.addAll(me.getDailyMeet());
                break;
            case NEAR_BY:
                userProfiles.clear();
                userProfiles.addAll(me.getNearBy());
                break;
        }
        notifyDataSetChanged();
    }

    public interface PeopleCardButtonClickListener {
        void onCardButtonClick(CardButtonType type, UserProfile userProfile, int itemPos);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivProfilePhoto;
        public TextView tvNameAge;
        public ImageView ivParameterIcon;
        public TextView tvParameterValue;
        public View root;

        public ViewHolder(View v) {
            super(v);
            ivProfilePhoto = (ImageView) v.findViewById(R.id.iv_profile_photo);
            tvNameAge = (TextView) v.findViewById(R.id.tv_name_age);
            ivParameterIcon = (ImageView) v.findViewById(R.id.iv_parameter_icon);
            tvParameterValue = (TextView) v.findViewById(R.id.tv_parameter_value);
            root = v;
        }


    }

    /**
     * Replaces the view's layout params with RelativeLayout ones: full width, and height = screen
     * width / columns × 1.25. For example, a 1080 px screen with 2 columns gives 540 × 1.25 = 675
     * px. The result is truncated to an int.
     */
    private void createSquareForm(View view, int columnsQuantity) {
        DisplayMetrics displayMetrics = WLApplication.getInstance().getResources().getDisplayMetrics();
        float heightRatio = 1.25f;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (((float) displayMetrics.widthPixels / columnsQuantity) * heightRatio));

        view.setLayoutParams(layoutParams);
    }

    /**
     * Works only on the daily-luck page and only after at least one card has been bound. For each
     * stored binder it picks a tutorial from the card's state. A visible direct-chat button gets
     * CHAT_DIRECTLY_BUTTON on that button, a like button gets LIKE_BUTTON, and otherwise
     * CHAT_BUTTON is used, both on the chat button. isShowTutorial is checked before every
     * request. HashMap iteration order is unspecified, so which card is tried first does not
     * follow position.
     */
    public void tryToShowTutorial() {
        if (binderMap == null || binderMap.isEmpty()) return;
        for (Map.Entry<Integer, UserProfileViewBinder> pair : binderMap.entrySet()) {
            UserProfileViewBinder userProfileViewBinder = pair.getValue();
            if (pageType == PageType.DAILY_LUCK) {
                if (userProfileViewBinder.isChatButtonVisible()) {
                    if (!tutorialManager.isShowTutorial()) {
                        tutorialManager.showTutorialIfNeeded(TutorialTypes.CHAT_DIRECTLY_BUTTON, userProfileViewBinder.getBtnChat());
                    }
                } else if (userProfileViewBinder.isLikeButton()) {
                    if (!tutorialManager.isShowTutorial()) {
                        tutorialManager.showTutorialIfNeeded(TutorialTypes.LIKE_BUTTON, userProfileViewBinder.getChatButton());
                    }
                } else {
                    if (!tutorialManager.isShowTutorial()) {
                        tutorialManager.showTutorialIfNeeded(TutorialTypes.CHAT_BUTTON, userProfileViewBinder.getChatButton());
                    }
                }
            }
        }
    }
}
