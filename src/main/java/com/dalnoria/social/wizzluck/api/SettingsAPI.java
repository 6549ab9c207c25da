/*
 * Declares Retrofit calls for user settings: saving search filters, reading and changing the
 * removed-users list, and updating push notification preferences. setFilters is typed Call<Void>,
 * so only the response status is usable, while the other calls deserialize a response model.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.Filter;
import com.dalnoria.social.wizzluck.model.requests.ChangeRemovedUserListRequest;
import com.dalnoria.social.wizzluck.model.requests.PushNotificationConfigurationModel;
import com.dalnoria.social.wizzluck.model.responses.PushNotificationConfigurationResponseJSON;
import com.dalnoria.social.wizzluck.model.responses.RemovedUserResponse;
import com.dalnoria.social.wizzluck.model.responses.RemovedUsersResponse;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;

public interface SettingsAPI {

    @PUT("/setFilters/")
    Call<Void> setFilters(@Body Filter filter);

    @GET("/me/zaplist/")
    public Call<RemovedUsersResponse> getRemovedUsers();

    /**
     * Shares the path of getRemovedUsers: the GET reads the list and this PUT with a body changes
     * it.
     */
    @PUT("/me/zaplist/")
    public Call<RemovedUserResponse> changeRemovedUserList(@Body ChangeRemovedUserListRequest removedUserRequest);

    @PUT("/me/notification_settings/")
    public Call<PushNotificationConfigurationResponseJSON> updatePushConfiguration(@Body PushNotificationConfigurationModel pushNotificationConfigurationModel);

}
