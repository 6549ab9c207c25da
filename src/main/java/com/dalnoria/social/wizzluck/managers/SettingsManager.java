/*
 * Sends the user's settings and removed-user list to the server through SettingsAPI and mirrors
 * the replies into the shared Me object. updateSettings is the entry point from the settings
 * screen: it reads three push switches and sends them, plus the profile's current filters, as two
 * independent requests. Adding or restoring a removed user posts a change and, on success,
 * refreshes the nearby and daily-luck data; the general path also reloads the removed list, whose
 * outcome reaches the UI only as an OnRemovedUserLoadedEvent on the default EventBus. All calls
 * are queued and return before the server answers.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.api.SettingsAPI;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.events.OnRemovedUserLoadedEvent;
import com.dalnoria.social.wizzluck.loader.RequestLoader;
import com.dalnoria.social.wizzluck.model.Filter;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.requests.ChangeRemovedUserListRequest;
import com.dalnoria.social.wizzluck.model.requests.PushNotificationConfigurationModel;
import com.dalnoria.social.wizzluck.model.responses.PushNotificationConfigurationResponse;
import com.dalnoria.social.wizzluck.model.responses.PushNotificationConfigurationResponseJSON;
import com.dalnoria.social.wizzluck.model.responses.RemovedUserResponse;
import com.dalnoria.social.wizzluck.model.responses.RemovedUsersResponse;
import com.dalnoria.social.wizzluck.utils.Action;
import com.google.inject.Inject;
import com.kyleduo.switchbutton.SwitchButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SettingsManager {

    public final static String TAG = "SettingsManager";

    /**
     * Field-injected, unlike the constructor arguments, so this and profileManager are set only
     * when the injector builds the object or injects its members; an instance made with new has
     * them null.
     */
    @Inject
    NearByDailyLuckManager nearByDailyLuckManager;

    @Inject
    ProfileManager profileManager;
    private Me me = Me.getInstance();
    private Context context;
    private SettingsAPI settingsAPI;

    @Inject
    public SettingsManager(Context context, SettingsAPI settingsAPI) {
        this.context = context;
        this.settingsAPI = settingsAPI;
    }

    private void updatePushConfiguration(PushNotificationConfigurationModel model) {
        Call<PushNotificationConfigurationResponseJSON> loader = settingsAPI.updatePushConfiguration(model);
        loader.enqueue(new Callback<PushNotificationConfigurationResponseJSON>() {
            @Override
            public void onResponse(Response<PushNotificationConfigurationResponseJSON> response, Retrofit retrofit) {

                // The status code is not checked here: only a body with a response object is
                // applied, and a reply without one is dropped without the error toast, which
                // appears only on a transport failure.
                if (response != null && response.body() != null && response.body().getResponse() != null) {
                    PushNotificationConfigurationResponse configurationResponse = response.body().getResponse();
                    if (configurationResponse != null) {
                        // The server's answer, not the switch values that were sent, becomes the
                        // push setting in Me's profile before profileManager.updateProfile is
                        // called.
                        me.getProfile().getPushConfigurationModel().setMessage(configurationResponse.isMessage());
                        me.getProfile().getPushConfigurationModel().setChatRequest(configurationResponse.isChatRequest());
                        me.getProfile().getPushConfigurationModel().setDailyLuck(configurationResponse.isDailyLuck());
                        profileManager.updateProfile();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showErrorMessage();
            }
        });
    }

    public void getRemovedUsers() {
        Call<RemovedUsersResponse> loader = settingsAPI.getRemovedUsers();
        loader.enqueue(new Callback<RemovedUsersResponse>() {
            @Override
            public void onResponse(Response<RemovedUsersResponse> response, Retrofit retrofit) {
                if (response.code() == 200 && response.body() != null) {
                    // The zap list is rebuilt from scratch with the username of each removed user,
                    // replacing Me's previous list; an empty result clears it.
                    List<String> zapList = new ArrayList<>();
                    for (UserProfile userProfile : response.body().getResult()) {
                        zapList.add(userProfile.getUsername());
                    }
                    Me.getInstance().setZapList(zapList);
                    // Subscribers get the full profiles; on any failure the event carries null and
                    // success false, so they must check success before reading the list.
                    OnRemovedUserLoadedEvent onRemovedUserLoadedEvent = new OnRemovedUserLoadedEvent(response.body().getResult());
                    onRemovedUserLoadedEvent.setSuccess(true);
                    EventBus.getDefault().post(onRemovedUserLoadedEvent);
                } else {
                    OnRemovedUserLoadedEvent onRemovedUserLoadedEvent = new OnRemovedUserLoadedEvent(null);
                    onRemovedUserLoadedEvent.setSuccess(false);
                    EventBus.getDefault().post(onRemovedUserLoadedEvent);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                OnRemovedUserLoadedEvent onRemovedUserLoadedEvent = new OnRemovedUserLoadedEvent(null);
                onRemovedUserLoadedEvent.setSuccess(false);
                EventBus.getDefault().post(onRemovedUserLoadedEvent);
            }
        });
    }

    public void changeRemovedUserList(ChangeRemovedUserListRequest request) {
        Call<RemovedUserResponse> loader = settingsAPI.changeRemovedUserList(request);
        loader.enqueue(new Callback<RemovedUserResponse>() {
            @Override
            public void onResponse(Response<RemovedUserResponse> response, Retrofit retrofit) {
                // On 200 the removed list is fetched again, which updates the zap list and posts a
                // new event, and the nearby and daily-luck data are refreshed; other statuses and
                // failures change nothing and are not reported.
                if (response.code() == 200) {
                    getRemovedUsers();
                    nearByDailyLuckManager.refreshData();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.v("", "");
            }
        });
    }

    public void restoreUserFromRemovedList(long userId) {
        ChangeRemovedUserListRequest request = new ChangeRemovedUserListRequest();
        request.setUserId(userId);
        // "remove" takes the user off the server's removed list, which restores them; "add" below
        // puts them on it.
        request.setAction("remove");
        changeRemovedUserList(request);
    }

    public void addUserToRemovedList(long userId) {
        ChangeRemovedUserListRequest request = new ChangeRemovedUserListRequest();
        request.setUserId(userId);
        request.setAction("add");
        changeRemovedUserList(request);
    }

    /**
     * Same request as addUserToRemovedList, but sent through the nearby variant, which refreshes
     * data without reloading the removed list or posting an event.
     */
    public void addUserToRemovedListFromNearby(long userId) {
        ChangeRemovedUserListRequest request = new ChangeRemovedUserListRequest();
        request.setUserId(userId);
        request.setAction("add");
        changeRemovedUserListFromNearby(request);
    }

    public void changeRemovedUserListFromNearby(ChangeRemovedUserListRequest request) {
        Call<RemovedUserResponse> loader = settingsAPI.changeRemovedUserList(request);
        loader.enqueue(new Callback<RemovedUserResponse>() {
            @Override
            public void onResponse(Response<RemovedUserResponse> response, Retrofit retrofit) {
                if (response.code() == 200) {
                    nearByDailyLuckManager.refreshData();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.v("", "");
            }
        });
    }

    public void updateFilters(Filter filter) {
        Call<Void> loader = settingsAPI.setFilters(filter);
        loader.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                if (response.code() == 200) {
                    // After the filters are accepted, the user profile is requested again with the
                    // current token.
                    new RequestLoader(context, Action.userProfile, me.getToken(), null).loadInBackground();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showErrorMessage();
            }
        });
    }

    public void updateSettings(View view) {
        // The view must contain all three switches; a missing id gives null and the isChecked
        // calls below throw.
        SwitchButton switchButtonMessages = (SwitchButton) view.findViewById(R.id.switch_push_notif_messages);
        SwitchButton switchButtonChatRequests = (SwitchButton) view.findViewById(R.id.switch_push_notif_chat_requests);
        SwitchButton switchButtonDailyLuck = (SwitchButton) view.findViewById(R.id.switch_push_notif_daily_luck);

        PushNotificationConfigurationModel model = new PushNotificationConfigurationModel();
        model.setMessage(switchButtonMessages.isChecked());
        model.setChatRequest(switchButtonChatRequests.isChecked());
        model.setDailyLuck(switchButtonDailyLuck.isChecked());
        updatePushConfiguration(model);
        // Filters are not read from the view: they come from Me's profile, so filter edits must
        // already be stored there.
        updateFilters(me.getProfile().getFilterMe());
    }

    private void showErrorMessage() {
        Toast.makeText(context, context.getString(R.string.message_error), Toast.LENGTH_SHORT).show();
    }

}
