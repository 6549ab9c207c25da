/*
 * Holds one chat thread with a user: its messages, a copy of the last message, the chat state and
 * the last activity time. It can be built from a profile, a stored Realm record, a bare username
 * or JSON. As an Observable it notifies on two events with different argument types: addMessage
 * passes the MessageContent, setState passes the username String. addMessage merges push and
 * normal copies of the same message, getLastMessage scans for the newest timestamp, and compareTo
 * orders conversations newest first. toJSON writes the same three keys that the JSON constructor
 * requires.
 */
package com.dalnoria.social.wizzluck.model;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.realm.conversation.RealmConversation;
import com.dalnoria.social.wizzluck.model.realm.conversation.RealmMessageContent;

import io.realm.RealmList;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends Observable implements Comparable<Conversation>, Serializable{
    private static final String TAG = "Conversation";

    /**
     * May carry the chat resource suffix; toJSON normalises it.
     */
    private String usernameXmpp;
    private List<MessageContent> messages;
    private Chat chat = null;
    private UserProfile userProfile;
    private ChatState state = ChatState.inactive;
    private long timeActivity = 0;
    /**
     * Clone of the most recently added message; returned by getLastMessage when the list is empty.
     */
    private MessageContent lastMessage;
    private Me me = Me.getInstance();

    public Conversation(UserProfile mInterlocutor) {
        this.usernameXmpp = mInterlocutor.getUsername();
        this.messages = new ArrayList<>();
        this.userProfile = mInterlocutor;
    }

    public Conversation(RealmConversation realmConversation) {
        this.usernameXmpp = realmConversation.getUsernameXmpp();
        this.messages = new ArrayList<>();
        RealmList<RealmMessageContent> messageContents = realmConversation.getMessages();
        if (messageContents != null) {
            for (RealmMessageContent realmModel : messageContents) {
                this.messages.add(new MessageContent(realmModel));
            }
        }
        // Realm records bring the last message, profile and activity time; chat and state keep
        // their defaults.
        this.lastMessage = realmConversation.getLastMessage();
        this.userProfile = realmConversation.getUserProfile();
        this.timeActivity = realmConversation.getTimeActivity();
    }

    public Conversation(String usernameXmpp) {
        this.usernameXmpp = usernameXmpp;
        this.messages = new ArrayList<>();
    }

    public Conversation(JSONObject o) {
        try {
            // A missing key throws the unchecked InvalidParameterException out of the constructor.
            // A JSONException is only logged and leaves the fields partly set.
            if (!o.has("username") || !o.has("user_profile") || !o.has("messages"))
                throw new InvalidParameterException("Missing parameters to build conversation object");

            usernameXmpp = o.optString("username");
            userProfile = new UserProfile(o.optJSONObject("user_profile"));
            messages = new ArrayList<>();
            JSONArray m = o.optJSONArray("messages");
            MessageContent messageContent;
            // Built once (lowercased XMPP username plus chat resource) and passed to every parsed
            // message.
            String myUsername = me.getXmppusername().toLowerCase() + Me.getChatResource();
            for (int i = 0; i < m.length(); i++) {
                messageContent = new MessageContent(m.getJSONObject(i), myUsername);
                // Going through addMessage applies the duplicate rules and notifies observers once
                // per parsed message.
                addMessage(messageContent);
            }

            // Messages are appended in JSON order, so they are sorted by date ascending
            // afterwards.
            Collections.sort(messages, new Comparator<MessageContent>() {
                @Override
                public int compare(MessageContent lhs, MessageContent rhs) {
                    return Long.valueOf(lhs.getDate()).compareTo(rhs.getDate());
                }
            });

        } catch (JSONException e) {
            Log.d(TAG, e.toString());
        }
    }

    /**
     * Counts unread messages after my latest message, since one of mine resets the count. For
     * example, unread, mine, unread, unread gives 2.
     */
    public Integer getNbNotRead() {
        Integer unreadCount = 0;
        for (MessageContent m : messages) {
            if (!m.getRead()) unreadCount++;
            if(m.getMe()) unreadCount = 0;
        }
        return unreadCount;
    }

    public void addMessage(MessageContent m) {
        // Normalising "/Wizz " first lets the duplicate checks below compare equal contents.
        if (m.getContent().equals("/Wizz ")) m.setContent("Wizz");

        if (m.getMe()) {
            m.setRead(true);
        }
        // When the previous message came by push and the new one has the same content, the list's
        // last element is replaced by the new one. When the previous was normal and the new push
        // copy repeats it, the new one is dropped and observers are not notified. Both cases
        // assume the last element is lastMessage.
        if (lastMessage != null) {
            if (lastMessage.getFromPush()) {
                if (lastMessage.getContent().equals(m.getContent())) {
                    messages.remove(messages.size() - 1);
                }
            } else {
                if (m.getFromPush()) {
                    if (m.getContent().equals(lastMessage.getContent())) {
                        return;
                    }
                }
            }
        }

        // An equal message is not added again, but it still becomes lastMessage and observers are
        // notified.
        if (!messages.contains(m)) {
            messages.add(m);
        }
        lastMessage = m.clone();

        setChanged();
        notifyObservers(m);
    }

    /**
     * Mergeable when both have the same sender and newM is less than Me.getElapseTimeMessage later
     * (in getDate units); a 30-unit gap with a threshold of 60 gives true.
     */
    public boolean canBeMerged(MessageContent lastM, MessageContent newM) {
        return (newM.getDate() - lastM.getDate()) < Me.getElapseTimeMessage() && lastM.getMe() == newM.getMe();
    }

    public String getUsernameXmpp() {
        return usernameXmpp;
    }

    public void setUsernameXmpp(String usernameXmpp) {
        this.usernameXmpp = usernameXmpp;
    }

    public List<MessageContent> getMessages() {
        return messages;
    }

    public void setMessages(List<MessageContent> messages) {
        this.messages = messages;
    }

    public Chat getChat() {
        return chat;
    }

    public void setChat(Chat c) {
        chat = c;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile mInterlocutor) {
        this.userProfile = mInterlocutor;
    }

    public MessageContent getLastMessage() {
        return getVeryLastMessageFromConversation();
    }

    /**
     * Picks the greatest getDateTimeStamp, the first one on ties. It falls back to lastMessage
     * when the list is empty or every timestamp is 0 or below.
     */
    private MessageContent getVeryLastMessageFromConversation(){
        List<MessageContent> contents = new ArrayList<>();
        long latestTime =0 ;
        MessageContent content = null;
        if(messages != null && !messages.isEmpty()){
            contents.addAll(messages);

        }else{
            return lastMessage;
        }
        for(MessageContent mc: contents){
            long time = mc.getDateTimeStamp();
            if(time > latestTime){
                latestTime=time;
                content=mc;
            }
        }
        return content == null ? lastMessage : content;
    }

    public void setLastMessage(MessageContent c) {
        lastMessage = c.clone();
    }

    public boolean isMessagesNotRead() {
        boolean ret = false;
        for (MessageContent m : messages) {
            if (!m.getRead()) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Sets the read flag on each message in place.
     */
    public void readAllMessages() {
        for (MessageContent m : messages) {
            if (!m.getRead()) {
                m.setRead(true);
            }
        }
    }

    public JSONObject toJSON(){
        JSONObject conversation = new JSONObject();
        JSONArray m = new JSONArray();

        // Keeps the text before the chat resource and appends the resource once, so names with or
        // without the suffix serialise the same way.
        String tmpName = usernameXmpp.split(Me.getChatResource())[0]+ Me.getChatResource();
        String my = me.getXmppusername().split(Me.getChatResource())[0]+ Me.getChatResource();

        for(MessageContent msg : messages){
            JSONObject tmp = msg.toJSON(tmpName, my);
            if(tmp!=null) m.put(tmp);
        }

        try {
            conversation.put("username", tmpName );
            conversation.put("messages", m);
            conversation.put("user_profile", userProfile.toJSON());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            // Returns null when any put fails, so callers must check.
            conversation = null;
        }

        return conversation;
    }

    /**
     * Newer last message sorts first. A conversation with no last message returns MAX_VALUE and
     * goes after others, and one compared with such a conversation returns MIN_VALUE.
     */
    @Override
    public int compareTo(@NonNull Conversation c2) {
        MessageContent m1 = getLastMessage();
        MessageContent m2 = c2.getLastMessage();
        int ret;
        if (m1 == null) {
            ret = Integer.MAX_VALUE;
        } else if (m2 == null) {
            ret = Integer.MIN_VALUE;
        } else if (m2.getDate() < m1.getDate()) {
            ret = -1;
        } else if (m2.getDate() > m1.getDate()) {
            ret = 1;
        } else {
            ret = 0;
        }

        return ret;
    }

    public ChatState getState() {
        return state;
    }

    /**
     * Observers receive the username String, unlike addMessage, which passes the message.
     */
    public void setState(ChatState s) {
        state = s;
        setChanged();
        notifyObservers(usernameXmpp);
    }

    /**
     * true maps to active, false to gone; a null Boolean throws NullPointerException on unboxing.
     */
    public void setState(Boolean b) {
        setState(b ? ChatState.active : ChatState.gone);
    }

    public long getTimeActivity() {
        return timeActivity;
    }

    public void setTimeActivity(long timeActivity) {
        this.timeActivity = timeActivity;
    }

    /**
     * Elapsed time since last activity as hours "H" minutes, e.g. 2 h 5 min gives "02H05".
     */
    public String getTimeActivityFormat() {
        DecimalFormat formatter = new DecimalFormat("00");
        Calendar calendar = Calendar.getInstance();
        // Milliseconds since the last activity.
        Long elapseTime = calendar.getTimeInMillis() -timeActivity;

        int min = (int) (elapseTime / 60000 % 60);
        int h = (int) (elapseTime / 3600000);
        return formatter.format(h)+"H"+formatter.format(min);
    }

    public List<MessageContent> getUnreadMessages() {
        List<MessageContent> unreadMessages = new ArrayList<>();
        for (MessageContent m : messages) {
            if (!m.getRead()) {
                unreadMessages.add(m);
            }
        }
        return unreadMessages;
    }

    /**
     * Adds only messages newer than the current last element, so input must be date-ascending. An
     * empty list takes every message.
     */
    public void addUnreadMessages(List<MessageContent> unreadMessages) {
        for (MessageContent u : unreadMessages) {

            if (messages.size() == 0 || u.getDate() > messages.get(messages.size() - 1).getDate()) {
                messages.add(u);
                lastMessage = u.clone();
            }
        }
    }

    /**
     * For each unread local message, copies the read flag from any archive entry with the same
     * date and content.
     */
    public void readMessagesAlreadyRead(List<MessageContent> archives) {

        for (MessageContent m : messages) {
            if (!m.getRead()) {
                for (MessageContent m2 : archives) {
                    if (m.getDate() == m2.getDate() && m.getContent().equals(m2.getContent())) {
                        m.setRead(m2.getRead());
                    }
                }
            }
        }

    }

    /**
     * Returns messages strictly newer than last; a null last gives an empty list.
     */
    public List<MessageContent> getLastMessages(MessageContent last) {
        List<MessageContent> ret = new ArrayList<>();

        if (last != null) {
            for (MessageContent m : messages) {
                if (m.getDate() > last.getDate()) {
                    ret.add(m);
                }
            }
        }
        return ret;
    }

    /**
     * Push messages are checked by content against the existing messages; non-push archive
     * messages are appended with no check.
     */
    public void addOffLineMessage(List<MessageContent> archives) {
        for (MessageContent m : archives) {
            if (m.getFromPush()) {

                Boolean alreadyExists = false;
                for (MessageContent m2 : messages) {
                    if (m.getContent().equals(m2.getContent())) {
                        alreadyExists = true;
                        break;
                    }
                }
                if (alreadyExists) break;
            }

            messages.add(m);
        }

    }
}
