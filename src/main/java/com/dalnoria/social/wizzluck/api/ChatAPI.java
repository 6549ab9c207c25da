/*
 * Declares Retrofit request methods for chat actions: creating and deleting conversations, sending
 * text or file messages, liking a user, and listing or changing chat requests. Each method only
 * builds a Call, and nothing is sent until the caller executes or enqueues it. Methods typed
 * Call<Void> discard any response body.
 */
package com.dalnoria.social.wizzluck.api;

import com.dalnoria.social.wizzluck.model.requests.ChangeChatRequestStatusRequest;
import com.dalnoria.social.wizzluck.model.requests.CreateConversationRequest;
import com.dalnoria.social.wizzluck.model.requests.LikeRequestModel;
import com.dalnoria.social.wizzluck.model.requests.MessageRequestModel;
import com.dalnoria.social.wizzluck.model.responses.ChatRequestResponse;
import com.dalnoria.social.wizzluck.model.responses.PureResponseModel;
import com.squareup.okhttp.RequestBody;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;

public interface ChatAPI {

    @PUT("/me/conversations/")
    Call<Void> createConversation(@Body CreateConversationRequest body);

    @PUT("/me/friend/")
    Call<PureResponseModel> sendTextMessage(@Body MessageRequestModel body);

    /**
     * Takes a raw OkHttp RequestBody, so the caller builds the file payload and its content type,
     * such as a multipart body, itself.
     */
    @POST("/me/friend/")
    Call<PureResponseModel> sendFileMessage(@Body RequestBody body);

    /**
     * Uses the same body type as createConversation on the same path, with PATCH instead of PUT
     * selecting deletion.
     */
    @PATCH("/me/conversations/")
    Call<Void> deleteConversation(@Body CreateConversationRequest body);

    @POST("/userLike/")
    Call<PureResponseModel> sendLikeUserRequest(@Body LikeRequestModel body);

    @GET("/chatRequest/")
    Call<ChatRequestResponse> getChatRequestList();

    @POST("/chatRequest/")
    Call<PureResponseModel>  changeChatRequestStatus(@Body ChangeChatRequestStatusRequest changeChatRequestStatusRequest);
}
