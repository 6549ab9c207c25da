/*
 * Stores one conversation in Realm under a caller-supplied key. The constructor converts each
 * domain message into a RealmMessageContent and the profile into a ConversationUserProfile. The
 * getters for the last message and the profile convert back into new domain objects on every call.
 */
package com.dalnoria.social.wizzluck.model.realm.conversation;

import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

public class RealmConversation extends RealmObject {

    private String key;

    private String usernameXmpp;

    /**
     * This stays null for no-argument instances; the copying constructor always creates it,
     * leaving it empty when the source has no message list.
     */
    private RealmList<RealmMessageContent> messages;

    private RealmMessageContent lastMessage;

    private ConversationUserProfile userProfile;

    private long timeActivity = 0;

    public RealmConversation() {

    }

    public RealmConversation(String key, Conversation conversation) {
        this.key = key;
        usernameXmpp = conversation.getUsernameXmpp();
        messages = new RealmList<>();
        List<MessageContent> messageList = conversation.getMessages();
        if (messageList != null) {
            for (MessageContent message : messageList) {
                messages.add(new RealmMessageContent(message));
            }
        }
        MessageContent lastM = conversation.getLastMessage();
        if (lastM != null) {
            lastMessage = new RealmMessageContent(lastM);
        }
        // The conversation must carry a non-null profile, because ConversationUserProfile's
        // constructor dereferences its argument immediately.
        userProfile = new ConversationUserProfile(conversation.getUserProfile());
        timeActivity = conversation.getTimeActivity();
    }

    public String getUsernameXmpp() {
        return usernameXmpp;
    }

    /**
     * Returns the stored Realm messages unconverted, unlike getLastMessage, which wraps its value
     * in a new MessageContent.
     */
    public RealmList<RealmMessageContent> getMessages() {
        return messages;
    }

    public MessageContent getLastMessage() {
        return lastMessage != null ? new MessageContent(lastMessage) : null;
    }

    public UserProfile getUserProfile() {
        return userProfile != null ? new UserProfile(userProfile) : null;
    }

    public long getTimeActivity() {
        return timeActivity;
    }

    public String getKey() {
        return key;
    }
}
