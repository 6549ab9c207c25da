/*
 * Makes chat-related server calls through the injected ChatAPI, each enqueued asynchronously with
 * a Retrofit callback. Send, accept and decline share changeChatRequestStatus, which runs a
 * follow-up Runnable only on HTTP 200 and otherwise shows the error toast. Every follow-up ends by
 * calling getChatRequestList, so the Realm cache, the Me counters and the list event are refreshed
 * after each change. receivedRequests is the state shared between the list load and
 * acceptChatRequest, which looks up the accepted user there, so a list must have been loaded
 * before an accept can find anyone.
 */
package com.dalnoria.social.wizzluck.managers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.api.ChatAPI;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.events.OnChatRequestAcceptedEvent;
import com.dalnoria.social.wizzluck.events.OnChatRequestsLoadedEvent;
import com.dalnoria.social.wizzluck.interfaces.OnDataLoadedResultCallback;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.model.realm.ReceivedChatRequest;
import com.dalnoria.social.wizzluck.model.realm.SentChatRequest;
import com.dalnoria.social.wizzluck.model.requests.ChangeChatRequestStatusRequest;
import com.dalnoria.social.wizzluck.model.requests.CreateConversationRequest;
import com.dalnoria.social.wizzluck.model.requests.LikeRequestModel;
import com.dalnoria.social.wizzluck.model.requests.MessageRequestModel;
import com.dalnoria.social.wizzluck.model.responses.ChatRequestResponse;
import com.dalnoria.social.wizzluck.model.responses.PureResponseModel;
import com.google.inject.Inject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Chat requests (list, send, accept, decline), likes, conversation creation and the server copy of
 * each sent chat message, all through ChatAPI. The request lists are cached in Realm and reported
 * as OnChatRequestsLoadedEvent; an accepted request is reported as OnChatRequestAcceptedEvent.
 */
public class WizzChatManager {

    public final static String TAG = "WizzChatManager";

    /**
     * Guice injects these three fields after the constructor returns, so they are still null
     * inside the constructor and can only be used from the methods.
     */
    @Inject
    SettingsManager settingsManager;

    @Inject
    CreditsManager creditsManager;

    @Inject
    ProfileManager profileManager;

    /**
     * Shared instance from Me.getInstance(); it receives the request counters from
     * postChatRequests and the chat partner set by acceptChatRequest.
     */
    private Me me = Me.getInstance();
    private Context context;
    private ChatAPI chatAPI;
    /**
     * Received requests from the last list posted, whether they came from the server or from the
     * cache; it starts empty, so an accept before any load matches nobody.
     */
    private List<UserProfile> receivedRequests = new ArrayList<>();

    @Inject
    public WizzChatManager(Context context, ChatAPI chatAPI) {
        this.context = context;
        this.chatAPI = chatAPI;
    }

    /**
     * A 200 refreshes the counters and the Realm cache; anything else serves the cached lists.
     */
    public void getChatRequestList() {
        // Both callback paths end in postChatRequests, so subscribers get
        // OnChatRequestsLoadedEvent even when the network call fails.
        chatAPI.getChatRequestList().enqueue(new Callback<ChatRequestResponse>() {
            @Override
            public void onResponse(Response<ChatRequestResponse> response, Retrofit retrofit) {
                // A 200 whose body is null takes the cached path, the same as any other status
                // code.
                if (response.code() == 200 && response.body() != null) {
                    ChatRequestResponse body = response.body();
                    List<ReceivedChatRequest> received = new ArrayList<>();
                    // The body must carry both lists, because iterating a null list throws
                    // NullPointerException.
                    for (UserProfile userProfile : body.getReceivedRequests()) {
                        received.add(new ReceivedChatRequest(userProfile));
                    }
                    List<SentChatRequest> sent = new ArrayList<>();
                    for (UserProfile userProfile : body.getSentRequests()) {
                        sent.add(new SentChatRequest(userProfile));
                    }
                    // Each table is cleared before the new rows go in, so requests the server no
                    // longer lists do not stay in the cache; the received table is rewritten
                    // before the sent one.
                    RealmManager.getInstance().clearReceivedChatRequestTable();
                    RealmManager.getInstance().addOrUpdateReceivedChatRequest(received);
                    RealmManager.getInstance().clearSentChatRequestTable();
                    RealmManager.getInstance().addOrUpdateSentChatRequest(sent);
                    // The server body itself is posted, so its countSent reaches Me unchanged.
                    postChatRequests(body);
                } else {
                    postCachedChatRequests();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.v(TAG, t.toString());
                postCachedChatRequests();
            }
        });
    }

    /**
     * Rebuilds UserProfile lists from the Realm rows written by the last successful load; with an
     * empty cache both lists are empty.
     */
    private void postCachedChatRequests() {
        List<UserProfile> received = new ArrayList<>();
        for (ReceivedChatRequest request : RealmManager.getInstance().getAllReceivedChatRequestProfiles()) {
            received.add(new UserProfile(request));
        }
        List<UserProfile> sent = new ArrayList<>();
        for (SentChatRequest request : RealmManager.getInstance().getAllSentChatRequestProfiles()) {
            sent.add(new UserProfile(request));
        }
        // The cache holds no sent count, so 0 is passed and Me's sent counter becomes 0, while the
        // received counter still comes from the cached list size.
        postChatRequests(new ChatRequestResponse(received, sent, 0));
    }

    /**
     * The field is replaced before the event is posted, so subscribers and any later accept see
     * the new list. The received counter is always the list size: for example, 3 received profiles
     * give 3.
     */
    private void postChatRequests(ChatRequestResponse response) {
        receivedRequests = response.getReceivedRequests();
        me.setCountSentRequests(context, response.getCountSent());
        me.setCountReceivedequests(context, receivedRequests.size());
        EventBus.getDefault().post(new OnChatRequestsLoadedEvent(response));
    }

    public void makeChatRequest(long userId) {
        // The own profile and the request list are both reloaded; the two calls are asynchronous,
        // so their results can arrive in either order.
        changeChatRequestStatus(userId, "send", new Runnable() {
            @Override
            public void run() {
                profileManager.updateProfile();
                getChatRequestList();
            }
        });
    }

    /**
     * The accepted user becomes the chat partner, so the chat screen opened by the event talks to
     * them.
     */
    public void acceptChatRequest(final long userId) {
        changeChatRequestStatus(userId, "accept", new Runnable() {
            @Override
            public void run() {
                // Entries without an account model are skipped, and when several share the id the
                // last one wins. If nothing matches, the previous tmpProfile stays in place.
                for (UserProfile userProfile : receivedRequests) {
                    if (userProfile.getUserAccountModel() != null && userProfile.getUserAccountModel().getId() == userId) {
                        me.setTmpProfile(userProfile);
                    }
                }
                // Posted after setTmpProfile so that subscribers read the accepted partner, and
                // before the list reload, whose event arrives later.
                EventBus.getDefault().post(new OnChatRequestAcceptedEvent());
                getChatRequestList();
            }
        });
    }

    public void declineChatRequest(long userId) {
        changeChatRequestStatus(userId, "decline", new Runnable() {
            @Override
            public void run() {
                getChatRequestList();
            }
        });
    }

    /**
     * status is sent as given; the callers here pass "send", "accept" or "decline". Any status
     * other than 200, or a network failure, shows the error toast and skips onSuccess, so no
     * reload happens.
     */
    private void changeChatRequestStatus(long userId, String status, final Runnable onSuccess) {
        chatAPI.changeChatRequestStatus(new ChangeChatRequestStatusRequest(userId, status)).enqueue(new Callback<PureResponseModel>() {
            @Override
            public void onResponse(Response<PureResponseModel> response, Retrofit retrofit) {
                if (response.code() == 200) {
                    onSuccess.run();
                } else {
                    showErrorMessage();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showErrorMessage();
            }
        });
    }

    /**
     * Past the free sent-requests count, one more request costs a credit; context must be an
     * Activity.
     */
    public void showCreditCachePopUp(final long userId) {
        // The count is read when the dialog is built, so the message shows the value from the last
        // list load.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("You have sent " + me.getCountSentRequests(context) + " chat requests. Pay 1 credit to send this one?")
                .setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The chat request is made only after the charge reports success; onFail
                        // does nothing here, so after a failed charge no request is sent.
                        creditsManager.chargeCreditsOverChatRequestsCount(me.getProfile().getUserAccountID(), new OnDataLoadedResultCallback() {
                            @Override
                            public void onSuccess() {
                                makeChatRequest(userId);
                            }

                            @Override
                            public void onFail() {
                            }
                        });
                        // The dialog closes at once, while the charge is still in flight.
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void createConversations(String myUsername, String otherUsername) {
        // Any HTTP status, error codes included, is only logged; the toast appears only on a
        // network failure.
        chatAPI.createConversation(new CreateConversationRequest(myUsername, otherUsername)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Response<Void> response, Retrofit retrofit) {
                Log.v(TAG, "createConversation " + response.code());
            }

            @Override
            public void onFailure(Throwable t) {
                showErrorMessage();
            }
        });
    }

    /**
     * The own profile lists the users liked, which unlocks their chat button, so it is reloaded.
     */
    public void sendLike(long userId, final String firstName) {
        // firstName is used only in the success toast; other status codes and failures show the
        // error toast.
        chatAPI.sendLikeUserRequest(new LikeRequestModel(userId)).enqueue(new Callback<PureResponseModel>() {
            @Override
            public void onResponse(Response<PureResponseModel> response, Retrofit retrofit) {
                if (response.code() == 200) {
                    Toast.makeText(context, "You liked " + firstName, Toast.LENGTH_SHORT).show();
                    profileManager.updateProfile();
                } else {
                    showErrorMessage();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showErrorMessage();
            }
        });
    }

    /**
     * Stores a message already sent over XMPP on the server. Text goes as JSON; a photo or voice
     * message goes as multipart form data with its local file.
     */
    public void sendMessage(String toUser, MessageContent msg, MessageType type) {
        // One callback serves both upload paths and only logs, so a failed server copy is not
        // reported to the user and is not retried.
        Callback<PureResponseModel> callback = new Callback<PureResponseModel>() {
            @Override
            public void onResponse(Response<PureResponseModel> response, Retrofit retrofit) {
                Log.v(TAG, "sendMessage " + response.code());
            }

            @Override
            public void onFailure(Throwable t) {
                Log.v(TAG, t.toString());
            }
        };
        if (type == MessageType.TEXT) {
            chatAPI.sendTextMessage(new MessageRequestModel(toUser, msg.getContent())).enqueue(callback);
        } else {
            // Any non-text type other than IMAGE is sent as audio; for example, a voice message
            // goes with type "audio" and media type audio/3gpp.
            boolean isImage = type == MessageType.IMAGE;
            // getLocalContent must be a path on disk; the file body is read when the request is
            // written, so the file has to exist until then.
            File file = new File(msg.getLocalContent());
            // A FORM multipart with two text parts and a file part that carries the file's own
            // name.
            RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("friend_username", toUser)
                    .addFormDataPart("type", isImage ? "image" : "audio")
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse(isImage ? "image/jpeg" : "audio/3gpp"), file))
                    .build();
            chatAPI.sendFileMessage(body).enqueue(callback);
        }
    }

    private void showErrorMessage() {
        Toast.makeText(context, context.getString(R.string.message_error), Toast.LENGTH_SHORT).show();
    }
}
