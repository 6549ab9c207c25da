/*
 * Loads the notification list for display and keeps a Realm copy of it. getNotificationList first
 * posts a main-looper task that sends the cached notifications, then requests the list from
 * NotificationsAPI. A 200 response with a body is sent as an OnNotificationsLoadedEvent and
 * written to the cache, while any other response or a failure posts the cached list again.
 * Subscribers can therefore receive two events per call.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.api.NotificationsAPI;
import com.dalnoria.social.wizzluck.events.OnNotificationsLoadedEvent;
import com.dalnoria.social.wizzluck.model.responses.NotificationsModel;
import com.dalnoria.social.wizzluck.model.responses.NotificationsModelJSON;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NotificationsManager {

    private Context context;
    private Handler mainHandler;

    private NotificationsAPI notificationsAPI;

    @Inject
    public NotificationsManager(
            Context context,
            NotificationsAPI notificationsAPI

    ) {

        this.context = context;
        this.notificationsAPI = notificationsAPI;

        // Cached reads are posted through this main-looper handler, so the Realm queries run on
        // the main thread.
        mainHandler = new Handler(context.getMainLooper());

    }

    public void getNotificationList() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleRealmNotifications();
            }
        });

        Call<NotificationsModelJSON> call = notificationsAPI.getNotificationList();

        call.enqueue(new Callback<NotificationsModelJSON>() {

            @Override
            public void onResponse(
                    Response<NotificationsModelJSON> response,
                    Retrofit retrofit
            ) {

                if (response.code() == 200 && response.body() != null) {
                    OnNotificationsLoadedEvent notificationsLoadedEvent =
                            new OnNotificationsLoadedEvent(response.body());
                    // The live event is posted before the cache is refilled, so its subscribers
                    // read the response body, not the table.
                    EventBus.getDefault().post(notificationsLoadedEvent);
                    RealmManager.getInstance().fillNotificationsTable(response.body());

                } else {

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleRealmNotifications();
                        }
                    });

                }

            }

            @Override
            public void onFailure(Throwable t) {
                OnNotificationsLoadedEvent notificationsLoadedEvent
                        = new OnNotificationsLoadedEvent(null);
                notificationsLoadedEvent.setErrorMessage(context.getString(R.string.message_error));
                Log.v("", "");

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRealmNotifications();
                    }
                });
            }

        });
    }

    /**
     * Copies the Realm results into a plain list and wraps it in a NotificationsModelJSON, so the
     * event has the same shape as a network response; an empty table yields an event with an empty
     * list.
     */
    private void handleRealmNotifications() {
        List<NotificationsModel> notifications = new ArrayList<>();
        RealmResults<NotificationsModel> cachedNotifications = RealmManager.getInstance().getAllNotifications();
        for (int i = 0; i < cachedNotifications.size(); i++) {
            notifications.add(cachedNotifications.get(i));
        }
        OnNotificationsLoadedEvent notificationsLoadedEvent =
                new OnNotificationsLoadedEvent(new NotificationsModelJSON(notifications));
        EventBus.getDefault().post(notificationsLoadedEvent);
    }

}
