/*
 * Binds a profile card's remove and chat controls to one BaseUserProfile. init locates the views,
 * makes this object their click listener and calls refreshViewState, which sets chat-button and
 * lock visibility from the current user's conversations, chat requests and likes held in Me.
 * Clicks go through onClick to dialogs that remove the user, send a like or chat request, or
 * charge credits for a direct chat; each action is first reported to the optional
 * OnUIChangeCallback. Between register and unregister, OnProfileUpdatedEvent posts on the default
 * EventBus re-run refreshViewState.
 */
package com.dalnoria.social.wizzluck.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.OnUIChangeCallback;
import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.ActionType;
import com.dalnoria.social.wizzluck.events.OnProfileUpdatedEvent;
import com.dalnoria.social.wizzluck.events.OnUserRemovedEvent;
import com.dalnoria.social.wizzluck.interfaces.OnDataLoadedResultCallback;
import com.dalnoria.social.wizzluck.interfaces.OnUserRemovedListener;
import com.dalnoria.social.wizzluck.managers.CreditsManager;
import com.dalnoria.social.wizzluck.managers.SettingsManager;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.BaseUserProfile;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.ProfileLIkeChatRequestsModel;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.UserProfileModified;
import com.dalnoria.social.wizzluck.ui.ChangedStateOverlayButton;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class UserProfileViewBinder implements View.OnClickListener {
    @Inject
    CreditsManager creditsManager;
    @Inject
    WizzChatManager chatManager;
    @Inject
    SettingsManager settingsManager;
    View rootView;
    BaseUserProfile profile;
    private Me me = Me.getInstance();
    // Buttons
    private LinearLayout btnChat;
    /**
     * Visible when the other user has sent a chat request and no conversation exists; onClick then
     * takes the paid direct-chat path instead of opening the chat.
     */
    private ImageView ivLock;
    private LinearLayout removeButton;
    private TextView removeButtonTv;
    private LinearLayout chatButtonLayout;
    private ChangedStateOverlayButton chatButton;
    private EventBus eventBus = EventBus.getDefault();
    Context context;
    /**
     * When true, the remove button shows only an icon on the right and no title; otherwise it
     * shows an icon on the left plus the title.
     */
    private boolean isCutVersion;
    private OnUIChangeCallback onUIChangeCallback;
    private OnUserRemovedListener onUserRemovedListener;

    @Inject
    public UserProfileViewBinder(Context context) {
        this.context = context;
        initRobo();
    }

    private void initRobo() {
        RoboInjector injector = RoboGuice.getInjector(context);
        injector.injectMembersWithoutViews(this);
        // After member injection, the three managers are assigned again straight from the same
        // injector.
        creditsManager = injector.getInstance(CreditsManager.class);
        chatManager = injector.getInstance(WizzChatManager.class);
        settingsManager = injector.getInstance(SettingsManager.class);
    }

    /**
     * Must run before refreshViewState, any fill method or any click, because those use the
     * profile and views stored here. The root view must contain all six ids, or later calls throw.
     */
    public void init(BaseUserProfile profile, View rootView, boolean isCutVersion,
            OnUIChangeCallback onUIChangeCallback) {
        this.profile = profile;
        this.rootView = rootView;
        this.isCutVersion = isCutVersion;
        this.onUIChangeCallback = onUIChangeCallback;
        this.removeButton = (LinearLayout) rootView.findViewById(R.id.remove_button);
        this.removeButtonTv = (TextView) rootView.findViewById(R.id.remove_button_tv);
        this.chatButtonLayout = (LinearLayout) rootView.findViewById(R.id.chat_button_layout);
        this.chatButton = (ChangedStateOverlayButton) rootView.findViewById(R.id.chat_button);
        this.btnChat = (LinearLayout) rootView.findViewById(R.id.btn_chat);
        this.ivLock = (ImageView) rootView.findViewById(R.id.iv_lock);
        setListeners();
        refreshViewState();
    }

    private void setListeners() {
        removeButton.setOnClickListener(this);
        chatButtonLayout.setOnClickListener(this);
        btnChat.setOnClickListener(this);
    }

    /**
     * Replaces the profile without touching the views; call refreshViewState afterwards to update
     * the chat controls.
     */
    public void setProfile(BaseUserProfile profile) {
        this.profile = profile;
    }

    /**
     * EventBus delivers profile updates here only while this object is registered.
     */
    public void onEvent(OnProfileUpdatedEvent updatedEvent) {
        refreshViewState();
    }

    /**
     * Guarded so that repeated calls register this object only once.
     */
    public void register() {
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void unregister() {
        eventBus.unregister(this);
    }

    /**
     * Checks in priority order and returns on the first match. An open conversation shows the chat
     * button unlocked, a chat request from this user shows it locked, and a like from this user
     * shows it unlocked.
     */
    public void refreshViewState() {
        if (isCutVersion) {
            removeButtonTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_remove, 0);
            removeButtonTv.setText("");
        } else {
            removeButtonTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remove, 0, 0, 0);
            removeButtonTv.setText(context.getString(R.string.remove_button_title));
        }
        Map<String, Conversation> conversationMap = me.getConversations();
        Iterator<Map.Entry<String, Conversation>> iterator = conversationMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Conversation> pair = iterator.next();
            // Conversations are matched on username, while requests and likes are matched on
            // account id.
            if (pair.getValue().getUserProfile().getUsername().equals(profile.getUsername())) {
                btnChat.setVisibility(View.VISIBLE);
                ivLock.setVisibility(View.GONE);
                return;
            }
        }

        // Without an account model, requests and likes cannot be matched, so only the conversation
        // check applies.
        if (profile.getUserAccountModel() != null) {
            List<ProfileLIkeChatRequestsModel> chatRequestsModels = me.getProfile().getChatRequests();
            for (ProfileLIkeChatRequestsModel chatRequest : chatRequestsModels) {
                if (chatRequest.getUserId() == profile.getUserAccountModel().getId()) {
                    btnChat.setVisibility(View.VISIBLE);
                    ivLock.setVisibility(View.VISIBLE);
                    return;
                }
            }
            List<ProfileLIkeChatRequestsModel> likes = me.getProfile().getLikes();
            for (ProfileLIkeChatRequestsModel like : likes) {
                if (like.getUserId() == profile.getUserAccountModel().getId()) {
                    btnChat.setVisibility(View.VISIBLE);
                    ivLock.setVisibility(View.GONE);
                    return;
                }
            }
        }

        // With no match the button keeps its current visibility. Only when it is already gone is
        // the lock hidden and the chat button reset to its like state.
        if (!isChatButtonVisible()) {
            btnChat.setVisibility(View.GONE);
            ivLock.setVisibility(View.GONE);
            // rollback for button
            chatButton.setIsLikeButton(true, isCutVersion);
        }
    }


    public void fillUniversity(TextView tvUniversity) {
        // An empty value and the literal text null both display as a dash.
        if (!TextUtils.isEmpty(profile.getEducation()) && !profile.getEducation().equals("null")) {
            tvUniversity.setText(Html.fromHtml(String.format(context.getString(R.string.university_title), profile.getEducation())));
        } else {
            tvUniversity.setText(Html.fromHtml(String.format(context.getString(R.string.university_title), "-")));
        }
    }

    public void fillUserName(TextView tvUserName) {
        // Falls back to the pseudo when the first name is empty; for example, an empty first name,
        // pseudo X and age 25 give "X, 25".
        String name = TextUtils.isEmpty(profile.getFirstName()) ? profile.getPseudo() : profile.getFirstName();
        tvUserName.setText(String.format(Locale.getDefault(), "%s, %d", name, profile.getAge()));
    }

    public void fillLocation(TextView tvLocation) {
        // Prefers the distance text and uses the stored location only when no distance is set.
        if (TextUtils.isEmpty(profile.getDistanceString())) {
            tvLocation.setText(Html.fromHtml(String.format(context.getString(R.string.location_title), profile.getLocation())));
        } else {
            tvLocation.setText(Html.fromHtml(String.format(context.getString(R.string.location_title), profile.getDistanceString())));
        }
    }

    public void fillDescription(TextView tvAbout) {
        String text = TextUtils.isEmpty(profile.getDescription()) ? "" : profile.getDescription();
        tvAbout.setText(Html.fromHtml(String.format(context.getString(R.string.about_title), text)));
    }

    public void fillLastActive(TextView tvAbout) {
        // A null last-active time leaves an empty value inside the title template.
        String lastActive = profile.getLastActive() != null ? DateTools.getTimeBeforeInDailyLuck(context, profile.getLastActive()) : "";
        tvAbout.setText(Html.fromHtml(String.format(context.getString(R.string.last_active_title), lastActive)));
    }

    /**
     * Requires a network. A current user who is not male and is interested in men sends a like
     * instead. Everyone else first triggers the CHAT_REQUEST callback, then gets a dialog to chat
     * directly, send a request or cancel.
     */
    public void onChatRequestButtonClick() {
        if (Network.isNetworkAvailable(((Activity) context))) {
            if (!Me.getInstance().getProfile().getIsMale() && Me.getInstance().getProfile().getInterested_plus_male()) {
                onLikeButtonClick();
            } else {
                callUICallback(ActionType.CHAT_REQUEST);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Choose an action")
                        .setPositiveButton("Chat directly", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                chatDirectlyAction();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Send request", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // At 30 or more sent requests, the credit pop-up is shown instead
                                // of sending: 29 still sends, 30 shows the pop-up.
                                if (Me.getInstance().getCountSentRequests(context) >= 30) {

                                    chatManager.showCreditCachePopUp(profile.getUserAccountModel().getId());
                                } else {
                                    chatManager.makeChatRequest(profile.getUserAccountModel().getId());
                                    CommonUtils.showToast("Request sent");
                                    dialog.dismiss();
                                }

                            }
                        }).setNeutralButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.message_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for confirmation, checks the network again, then charges credits to the current user's
     * account. Only on success is the conversation created, the profile stored as Me's temporary
     * profile and the chat screen opened. onFail does nothing, so the user stays on the current
     * screen.
     */
    private void chatDirectlyAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.chat_direct_popup_title))
                .setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Network.isNetworkAvailable(((Activity) context))) {
                            creditsManager.chargeCreditsChatDirectly(Me.getInstance().getProfile().getUserAccountID(), new OnDataLoadedResultCallback() {
                                @Override
                                public void onSuccess() {
                                    chatManager.createConversations(Me.getInstance().getProfile().getUsername(), profile.getUsername());
                                    // A UserProfileModified is copied into a new UserProfile, the
                                    // same conversion used in onClick and callUICallback.
                                    me.setTmpProfile(profile instanceof UserProfileModified ? new UserProfile((UserProfileModified) profile) : (UserProfile) profile);
                                    ((MainActivity) context).displayView(FRAGMENT.CHAT_CHAT);
                                }

                                @Override
                                public void onFail() {
                                }
                            });

                        } else {
                            Toast.makeText(context, context.getString(R.string.message_error), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Reports LIKE, sends the like by account id and first name, then recomputes the chat
     * controls.
     */
    public void onLikeButtonClick() {
        callUICallback(ActionType.LIKE);
        chatManager.sendLike(profile.getUserAccountModel().getId(), profile.getFirstName());
        refreshViewState();
    }

    /**
     * Builds a confirmation text with a him or her sentence chosen by the profile's gender. On OK
     * with a network, the local listener is told first, then an OnUserRemovedEvent goes to all
     * subscribers, and finally the id is added to the settings list of users removed from nearby.
     */
    public void onCrossButtonClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = String.format(context.getString(R.string.delete_profile_message), profile.getFirstName());
        StringBuilder stringBuilder = new StringBuilder(message);
        if (profile.isMale()) {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.delete_profile_message_append_him, profile.getFirstName()));
        } else {
            stringBuilder.append(" ");
            stringBuilder.append(context.getString(R.string.delete_profile_message_append_her, profile.getFirstName()));
        }
        builder.setMessage(stringBuilder.toString())
                .setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (Network.isNetworkAvailable(((Activity) context))) {
                            if (onUserRemovedListener != null) {
                                onUserRemovedListener.onUserRemoved(profile.getUserAccountModel().getId());
                            }
                            EventBus.getDefault().post(new OnUserRemovedEvent(profile.getUserAccountModel().getId()));
                            settingsManager.addUserToRemovedListFromNearby(profile.getUserAccountModel().getId());
                        } else {
                            Toast.makeText(context, context.getString(R.string.message_error), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remove_button:
                // REMOVE is reported before the confirmation dialog, so the callback fires even if
                // the user cancels.
                callUICallback(ActionType.REMOVE);
                onCrossButtonClick();
                break;
            case R.id.chat_button_layout:
                onChatRequestButtonClick();
                break;
            case R.id.btn_chat:
                // CHAT is always reported. A hidden lock opens the chat screen at no charge, while
                // a visible lock reports CHAT_DIRECTLY and starts the paid flow. Profiles of any
                // other type do nothing here.
                callUICallback(ActionType.CHAT);
                if (ivLock.getVisibility() == View.GONE) {
                    if (profile instanceof UserProfileModified) {
                        UserProfile tmpProfile = new UserProfile((UserProfileModified) profile);
                        me.setTmpProfile(tmpProfile);
                        ((MainActivity) context).displayView(FRAGMENT.CHAT_CHAT);
                    } else if (profile instanceof UserProfile) {
                        me.setTmpProfile((UserProfile) profile);
                        ((MainActivity) context).displayView(FRAGMENT.CHAT_CHAT);
                    }
                } else {
                    callUICallback(ActionType.CHAT_DIRECTLY);
                    chatDirectlyAction();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the callback or profile is null. A UserProfileModified is passed as a
     * fresh UserProfile copy, and any other BaseUserProfile subtype is not reported.
     */
    private void callUICallback(ActionType actionType) {
        if (onUIChangeCallback != null && profile != null) {
            if (profile instanceof UserProfileModified) {
                UserProfile userProfile = new UserProfile((UserProfileModified) profile);
                onUIChangeCallback.onUIChange(actionType, userProfile);
            } else if (profile instanceof UserProfile) {
                onUIChangeCallback.onUIChange(actionType, (UserProfile) profile);
            }
        }
    }

    public boolean isChatButtonVisible() {
        // INVISIBLE still counts as visible here; only GONE returns false.
        return btnChat.getVisibility() != View.GONE;
    }

    public boolean isLikeButton() {
        return chatButton.isLikeButton();
    }

    public ChangedStateOverlayButton getChatButton() {
        return chatButton;
    }

    public ImageView getIvLock() {
        return ivLock;
    }

    public LinearLayout getBtnChat() {
        return btnChat;
    }

    public LinearLayout getChatButtonLayout() {
        return chatButtonLayout;
    }

    public LinearLayout getRemoveButton() {
        return removeButton;
    }

    /**
     * May stay null; removals then still post the event and update settings.
     */
    public void setOnUserRemovedListener(OnUserRemovedListener onUserRemovedListener) {
        this.onUserRemovedListener = onUserRemovedListener;
    }
}
