/*
 * Persists one chat message as a Realm object, copying every field from a MessageContent at
 * construction. The MessageType enum is reduced to its ordinal for storage and rebuilt from that
 * ordinal on read. The local storage content is the only field with a setter.
 */
package com.dalnoria.social.wizzluck.model.realm.conversation;

import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.model.MessageContent;

import io.realm.RealmObject;

public class RealmMessageContent extends RealmObject {

    private boolean me = false;

    private String body = "";

    private String localContent;

    /**
     * Holds the ordinal of a MessageType. Stored rows keep their old numbers, so reordering or
     * inserting enum constants changes what existing rows read back as.
     */
    private int messageType;

    private long date;

    /**
     * These defaults apply only to no-argument instances; the copying constructor replaces them
     * with the source values.
     */
    private Boolean read = false;

    private Boolean sent = true;

    private Boolean isTyping = false;

    private Boolean fromPush = false;

    private boolean isEmptyMessage;

    private String conversationId;

    private String toJid;

    private String fromJid;

    private String imagePath;

    private String audioPath;

    private String localStorageContent;

    public RealmMessageContent() {

    }

    public RealmMessageContent(MessageContent messageContent) {
        me = messageContent.getMe();
        body = messageContent.getBody();
        localContent = messageContent.getLocalContent();
        // A null type is stored as 0, so it reads back as MessageType.values()[0], the first
        // declared constant, and not as null.
        messageType = messageContent.getMessageType() != null ? messageContent.getMessageType
                ().ordinal() : 0;
        date = messageContent.getDate();
        read = messageContent.getRead();
        sent = messageContent.getSent();
        isTyping = messageContent.getIsTyping();
        fromPush = messageContent.getFromPush();
        isEmptyMessage = messageContent.isEmptyMessage();
        conversationId = messageContent.getConversationId();
        toJid = messageContent.getToJid();
        fromJid = messageContent.getFromJid();
        imagePath = messageContent.getImagePath();
        audioPath = messageContent.getAudioPath();
        localStorageContent = messageContent.getLocalStorageContent();
    }

    public boolean getMe() {
        return me;
    }

    public String getBody() {
        return body;
    }

    public String getLocalContent() {
        return localContent;
    }

    /**
     * Indexes the enum constants by the stored ordinal; a value outside 0 to values().length - 1
     * throws ArrayIndexOutOfBoundsException.
     */
    public MessageType getMessageType() {
        return MessageType.values()[messageType];
    }

    public long getDate() {
        return date;
    }

    public Boolean getRead() {
        return read;
    }

    public Boolean getSent() {
        return sent;
    }

    public Boolean getIsTyping() {
        return isTyping;
    }

    public Boolean getFromPush() {
        return fromPush;
    }

    public boolean isEmptyMessage() {
        return isEmptyMessage;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getToJid() {
        return toJid;
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getLocalStorageContent() {
        return localStorageContent;
    }

    /**
     * On a Realm-managed instance this setter must run inside a write transaction, as with any
     * change to a managed field.
     */
    public void setLocalStorageContent(String localStorageContent) {
        this.localStorageContent = localStorageContent;
    }
}
