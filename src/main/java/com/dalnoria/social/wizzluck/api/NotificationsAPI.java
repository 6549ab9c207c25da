/*
 * Declares one Retrofit GET that fetches the current user's notification list.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.responses.NotificationsModelJSON;

import retrofit.Call;
import retrofit.http.GET;

public interface NotificationsAPI {

    @GET("/me/notifications/")
    Call<NotificationsModelJSON> getNotificationList();
}
