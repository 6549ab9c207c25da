/*
 * Loads two user lists, near-by users and daily-luck users, from NearByDailyLuckAPI and hands each
 * to subscribers as an OnLoadNearByDailyLuckListEvent on the default EventBus, tagged with
 * PageType NEAR_BY or DAILY_LUCK. A 200 response with a body replaces the matching Realm table
 * through RealmManager and sends the fresh list. Being offline, a non-200 response or a network
 * failure instead posts a task to the main looper that rebuilds the list from that table.
 * refreshData starts both loads at once, and the putEvent overloads from EventUtils fill the
 * status fields of each event.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.api.NearByDailyLuckAPI;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.PageType;
import com.dalnoria.social.wizzluck.events.OnBaseResponseEvent;
import com.dalnoria.social.wizzluck.events.OnLoadNearByDailyLuckListEvent;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.realm.DailyLuckUserProfile;
import com.dalnoria.social.wizzluck.model.realm.NearByUserProfile;
import com.dalnoria.social.wizzluck.model.requests.NearByRequest;
import com.dalnoria.social.wizzluck.model.responses.DailyLuckResponse;
import com.dalnoria.social.wizzluck.model.responses.DailyLuckResponseJSON;
import com.dalnoria.social.wizzluck.model.responses.NearByResponse;
import com.dalnoria.social.wizzluck.utils.EventUtils;
import com.dalnoria.social.wizzluck.utils.Network;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NearByDailyLuckManager implements EventUtils {

    public static final String TAG = "NearByDailyLuckManager";
    private Context context;
    /**
     * Built on the main looper in the constructor; every cache fallback is posted through it, so
     * the Realm reads in handleRealmNearBy and handleRealmDailyLuck run on the main thread.
     */
    private Handler mainHandler;
    private NearByDailyLuckAPI nearByAPI;
    private Me me = Me.getInstance();

    @Inject
    public NearByDailyLuckManager(
            Context context,
            NearByDailyLuckAPI nearByAPI
    ) {
        this.context = context;
        this.nearByAPI = nearByAPI;
        mainHandler = new Handler(context.getMainLooper());
    }

    public void getNearByUsers(
            NearByRequest nearByRequest
    ) {

        // When offline, no request is made: the cached list is posted to the main thread and the
        // method returns.
        if (! Network.isConnectionEnabled(context)) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRealmNearBy();
                }
            });

            return;

        }

        Call<NearByResponse> loader = nearByAPI.getNearByUsers(nearByRequest);

        loader.enqueue(new Callback<NearByResponse>() {

            @Override
            public void onResponse(
                    Response<NearByResponse> response,
                    Retrofit retrofit
            ) {

                // Only an exact 200 with a body counts as fresh data; any other code, for example
                // 500, falls back to the cache.
                if (response.code() == 200 && response.body() != null) {

                    handleResponseNearBy(response);

                } else {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleRealmNearBy();
                        }
                    });

                }
            }

            @Override
            public void onFailure(Throwable t) {

                // A failure sends two events: first one carrying success false and the throwable's
                // message, then the cached list from handleRealmNearBy.
                OnLoadNearByDailyLuckListEvent event = new OnLoadNearByDailyLuckListEvent();
                putEvent(t, event);
                sendEvent(event);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRealmNearBy();
                    }
                });

            }

        });

    }

    public void refreshData() {
        // Both requests run asynchronously, so the daily-luck and near-by events can arrive in
        // either order; subscribers tell them apart by page type.
        getDailyLuckUsers();
        // The request carries the count and distance limits from Me's static settings as decimal
        // strings, plus the current user's blocked-view flag.
        getNearByUsers(new NearByRequest(String.valueOf(Me.getNumberNearby()),
                String.valueOf(Me.getDistanceNearby()), me.getViewBlocked()));

    }

    /**
     * Same as the near-by path: a non-200 or empty body, or a failure, sends the cached list.
     */
    public void getDailyLuckUsers() {

        if (! Network.isConnectionEnabled(context)) {

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleRealmDailyLuck();
                }
            });

            return;

        }

        Call<DailyLuckResponseJSON> loader = nearByAPI.getDailyLuckUsers();

        loader.enqueue(new Callback<DailyLuckResponseJSON>() {

            @Override
            public void onResponse(
                    Response<DailyLuckResponseJSON> response,
                    Retrofit retrofit
            ) {

                if (response.code() == 200 && response.body() != null) {

                    handleResponseDailyLuck(response);

                } else {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleRealmDailyLuck();
                        }
                    });

                }

            }

            @Override
            public void onFailure(Throwable t) {

                // Unlike the near-by path, a failure here only logs; no error event is sent before
                // the cached list.
                Log.v(TAG, t.toString());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRealmDailyLuck();
                    }
                });

            }

        });

    }

    private void handleResponseNearBy(Response<NearByResponse> response) {

        // Repeats the caller's check; putEvent then derives success from isSuccess and the body,
        // which is true for any 200 with a body.
        if (response.code() == 200 && response.body() != null) {

            final OnLoadNearByDailyLuckListEvent event = new OnLoadNearByDailyLuckListEvent();
            putEvent(response, event);
            event.setPageType(PageType.NEAR_BY);

            if (event.isSuccess()) {
                // The table is cleared before inserting, so the cache is replaced rather than
                // merged; a null result from the server leaves the cache empty.
                RealmManager.getInstance().clearNearByTable();
                List<UserProfile> userProfiles = new ArrayList<>();
                List<NearByUserProfile> nearBy = new ArrayList<>();

                if (response.body().getResult() != null) {

                    for (int i = 0; i < response.body().getResult().size(); i++) {

                        UserProfile user = new UserProfile(response.body().getResult().get(i));
                        userProfiles.add(user);
                        nearBy.add(new NearByUserProfile(user));

                    }

                } else {

                    // A null result list is reported with the GPS prompt, and the event still goes
                    // out with an empty list.
                    Toast.makeText(context,
                            context.getResources().getString(R.string.please_enable_gps),
                            Toast.LENGTH_SHORT)
                    .show();

                }

                RealmManager.getInstance().addOrUpdateNearByUserProfile(nearBy);
                event.setNearByUsers(userProfiles);
            }

            sendEvent(event);

        }

    }

    /**
     * Builds the near-by event from the cache alone: code and success are never set here, and each
     * cached row is wrapped in a new UserProfile.
     */
    private void handleRealmNearBy() {

        final OnLoadNearByDailyLuckListEvent event = new OnLoadNearByDailyLuckListEvent();
        event.setPageType(PageType.NEAR_BY);
        List<UserProfile> userProfiles = new ArrayList<>();
        RealmResults<NearByUserProfile> nearBy =
                RealmManager.getInstance().getAllNearByUserProfiles();

        for (int i = 0; i < nearBy.size(); i++) {

            UserProfile user = new UserProfile(nearBy.get(i));
            userProfiles.add(user);

        }

        event.setNearByUsers(userProfiles);

        sendEvent(event);

    }

    private void handleResponseDailyLuck(Response<DailyLuckResponseJSON> response) {

        if (response.code() == 200 && response.body() != null) {

            final OnLoadNearByDailyLuckListEvent event = new OnLoadNearByDailyLuckListEvent();
            putEvent(response, event);
            event.setPageType(PageType.DAILY_LUCK);

            if (event.isSuccess()) {
                // Same replace-not-merge order as the near-by table.
                RealmManager.getInstance().clearDailyLuckTable();
                List<UserProfile> userProfiles = new ArrayList<>();
                List<DailyLuckUserProfile> dailyLuckUserProfiles = new ArrayList<>();

                if (response.body().getResult() != null) {

                    for (int i = 0; i < response.body().getResult().size(); i++) {

                        // Each daily-luck item nests its profile, so getUserProfile is unwrapped
                        // before conversion.
                        UserProfile user = new UserProfile(response.body().getResult().get(i).getUserProfile());
                        userProfiles.add(user);
                        dailyLuckUserProfiles.add(new DailyLuckUserProfile(user));

                    }

                } else {

                    Toast.makeText(context,
                            context.getResources().getString(R.string.please_enable_gps),
                            Toast.LENGTH_SHORT)
                            .show();

                }

                RealmManager.getInstance().addOrUpdateDailyLuckUserProfile(dailyLuckUserProfiles);
                // The daily-luck list travels in the same nearByUsers slot; only the DAILY_LUCK
                // page type marks it.
                event.setNearByUsers(userProfiles);
            }

            sendEvent(event);

        }

    }

    /**
     * Mirror of handleRealmNearBy for the daily-luck table.
     */
    private void handleRealmDailyLuck() {

        final OnLoadNearByDailyLuckListEvent event = new OnLoadNearByDailyLuckListEvent();
        event.setPageType(PageType.DAILY_LUCK);
        List<UserProfile> userProfiles = new ArrayList<>();
        RealmResults<DailyLuckUserProfile> dailyLuck =
                RealmManager.getInstance().getAllDailyLuckUserProfiles();

        for (int i = 0; i < dailyLuck.size(); i++) {

            UserProfile user = new UserProfile(dailyLuck.get(i));
            userProfiles.add(user);

        }

        event.setNearByUsers(userProfiles);
        sendEvent(event);

    }

    @Override
    public void putEvent(Response response, OnBaseResponseEvent baseResponseEvent) {

        // A null response or event is ignored. Success needs a 2xx status and a non-null body, so
        // a 200 with no body stays unsuccessful.
        if (baseResponseEvent != null && response != null) {

            baseResponseEvent.setCode(response.code());
            baseResponseEvent.setSuccess(response.isSuccess() && response.body() != null);
        }

    }

    @Override
    public void putEvent(Throwable t, OnBaseResponseEvent baseResponseEvent) {

        // Marks the event as failed and keeps the throwable's message; the code is not set.
        if (baseResponseEvent != null && t != null) {

            baseResponseEvent.setMessage(t.getMessage());
            baseResponseEvent.setSuccess(false);

        }

    }

    @Override
    public void sendEvent(Object event) {

        // Posts to the default EventBus, which reaches every subscriber registered for the event's
        // type.
        EventBus.getDefault().post(event);

    }

}
