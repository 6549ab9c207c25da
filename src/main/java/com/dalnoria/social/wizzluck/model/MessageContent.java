/*
 * Represents one chat message in memory: built from a Realm record, from a server JSON object or
 * from local content, then rendered as preview text, formatted times or JSON for sending. The JSON
 * constructor derives the message type, the empty flag and localContent from the image, audio and
 * body keys, and createFileFromUrl later maps a media localContent to a path under Api.PHOTO_PATH
 * or Api.AUDIO_PATH. Dates are held as a long; the chat formatters pad it to milliseconds through
 * getDateTimeStamp, while getFormatDate uses it as milliseconds directly.
 */
package com.dalnoria.social.wizzluck.model;

import android.util.Log;

import com.dalnoria.social.wizzluck.constants.Api;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.model.realm.conversation.RealmMessageContent;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageContent implements Serializable {

    private static final String TAG = "model.MessageContent";

    /**
     * Prefix joined to the server's image or audio path to form localContent; it is built with
     * File.separator, so the separator follows the platform.
     */
    public static final String BASE_PART_FOR_URL = "http://api.chatapp.example" + File.separator + "media" + File.separator;

    private boolean me = false;
    private String body = "";
    private String localContent;
    private MessageType messageType;
    private long date;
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

    /**
     * Pads hours, minutes, days and months to two digits, so 7 becomes "07".
     */
    private DecimalFormat formatter = new DecimalFormat("00");

    public MessageContent() {
    }

    /**
     * Copies every field from the Realm record one to one.
     */
    public MessageContent(RealmMessageContent messageContent) {
        this.me = messageContent.getMe();
        this.body = messageContent.getBody();
        this.localContent = messageContent.getLocalContent();
        this.messageType = messageContent.getMessageType();
        this.date = messageContent.getDate();
        this.read = messageContent.getRead();
        this.sent = messageContent.getSent();
        this.isTyping = messageContent.getIsTyping();
        this.fromPush = messageContent.getFromPush();
        this.isEmptyMessage = messageContent.isEmptyMessage();

        this.conversationId = messageContent.getConversationId();
        this.toJid = messageContent.getToJid();
        this.fromJid = messageContent.getFromJid();
        this.imagePath = messageContent.getImagePath();
        this.audioPath = messageContent.getAudioPath();
        this.localStorageContent = messageContent.getLocalStorageContent();
    }

    /**
     * Stamps the message with the current time in milliseconds; read keeps false and sent keeps
     * true.
     */
    public MessageContent(String content, Boolean isMe, MessageType messageType) {
        this.body = content;
        this.me = isMe;
        this.date = new Date().getTime();
        this.messageType = messageType;
    }

    /**
     * Every key read with getString or getLong is required: a missing one throws JSONException,
     * which is only logged, leaving the later fields at their defaults and messageType null, which
     * getMessageType reports as TEXT.
     */
    public MessageContent(JSONObject object, String myUsername) {

        try {
            conversationId = object.getString("conversationid");
            fromJid = object.getString("fromjid");
            toJid = object.getString("tojid");
            imagePath = object.getString("image");
            audioPath = object.getString("audio");
            this.body = object.getString("body");
            this.date = object.getLong("sentdate");
            this.fromPush =  object.optBoolean("push", false);

            // A message counts as empty only when body, image and audio are all empty strings.
            setEmptyMessage(body.isEmpty() && imagePath.isEmpty() && audioPath.isEmpty());

            // Image wins over audio, and audio over text: with both paths set, the type is IMAGE
            // and localContent points at the image.
            if (!imagePath.isEmpty()) {
                this.messageType = MessageType.IMAGE;
                this.localContent = BASE_PART_FOR_URL + imagePath;
            } else if (!audioPath.isEmpty()) {
                this.messageType = MessageType.AUDIO;
                this.localContent = BASE_PART_FOR_URL + audioPath;
            } else {
                this.messageType = MessageType.TEXT;
                this.localContent = body;
            }

            // Read defaults to true when the key is absent; messages whose sender matches
            // myUsername are marked as own and always read.
            this.read = object.optBoolean("read", true);
            if (fromJid.equals(myUsername)) {
                this.me = true;
                this.read = true;
            }

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    public MessageType getMessageType() {
        return messageType != null ? messageType : MessageType.TEXT;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public Boolean getMe() {
        return me;
    }

    public void setMe(Boolean me) {
        this.me = me;
    }

    public String getContent() {
        return body;
    }

    public void setContent(String content) {
        this.body = content;
    }

    public long getDate() {
        return date;
    }

    /**
     * Right-pads the decimal digits with zeros to 13 digits, turning a seconds value into
     * milliseconds: 1234567890 becomes 1234567890000. Values with 13 or more digits come back
     * unchanged, and 0 stays 0.
     */
    public long getDateTimeStamp() {
        StringBuilder val = new StringBuilder();
        val.append(date);
        while (val.length() < 13) val.append('0');
        return Long.valueOf(val.toString());
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /**
     * For own messages toName goes to tojid and fromName to fromjid; otherwise the two are
     * swapped. Only body, date, read and push follow, and any JSONException makes the method
     * return null.
     */
    public JSONObject toJSON(String toName, String fromName) {

        JSONObject object = new JSONObject();

        try {
            if (me) {
                object.put("tojid", toName);
                object.put("fromjid", fromName);
            } else {
                object.put("tojid", fromName);
                object.put("fromjid", toName);
            }

            object.put("body", body);
            object.put("sentdate", date);
            object.put("read", read);
            object.put("push", fromPush);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            object = null;
        }

        return object;
    }

    public Boolean getSent() {
        return sent;
    }

    public void setSent(Boolean sent) {
        this.sent = sent;
    }

    /**
     * Appends the other message's body after a newline; the date, type and flags of this message
     * stay as they were.
     */
    public void merged(MessageContent m) {
        body = body + "\n" + m.getContent();
    }

    /**
     * Drops a leading "/Wizz " only when text follows it, then cuts at the first newline if it
     * sits at index 1 to 24, otherwise at 25 characters, adding "..." either way. For example
     * "hi\nthere" gives "hi..." and a 30-character single line gives its first 25 characters plus
     * "...". Text of 25 characters or fewer with no such newline is returned as is.
     */
    public String getPreviewContent() {
        String ret = body;
        if (ret.length() > "/Wizz ".length() && ret.substring(0, "/Wizz ".length()).equals("/Wizz "))
            ret = ret.substring("/Wizz ".length(), ret.length());
        int idx = ret.indexOf('\n');
        if (idx > 0 && idx < 25)
            ret = ret.substring(0, idx) + "...";
        else if (ret.length() > 25)
            ret = ret.substring(0, 25) + "...";
        return ret;
    }

    @Override
    public MessageContent clone() {
        MessageContent m = new MessageContent(body, me, messageType);
        m.setDate(date);
        m.setRead(read);
        m.setMessageType(messageType);
        return m;
    }

    public Boolean getIsTyping() {
        return isTyping;
    }

    public void setIsTyping(Boolean isTyping) {
        this.isTyping = isTyping;
    }

    public Boolean getFromPush() {
        return fromPush;
    }

    public void setFromPush(Boolean fromPush) {
        this.fromPush = fromPush;
    }

    /**
     * Always shows HH:mm of the raw date taken as milliseconds; adds " dd/MM" when it falls on
     * another day of the current year and " dd/MM/yyyy" when it falls in another year, so 9:05
     * today gives just "09:05".
     */
    public String getFormatDate() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        Calendar cal = Calendar.getInstance();
        int dayNow = cal.get(Calendar.DAY_OF_YEAR);
        int yearNow = cal.get(Calendar.YEAR);

        String date_string = formatter.format(calendar.get(Calendar.HOUR_OF_DAY))
                + ":" + formatter.format(calendar.get(Calendar.MINUTE));

        if (yearNow == calendar.get(Calendar.YEAR)) {
            if (dayNow != calendar.get(Calendar.DAY_OF_YEAR)) {
                date_string += " " + formatter.format(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                        + formatter.format(calendar.get(Calendar.MONTH) + 1);
            }
        } else {
            date_string += " " + formatter.format(calendar.get(Calendar.DAY_OF_MONTH)) + "/"
                    + formatter.format(calendar.get(Calendar.MONTH) + 1) + "/"
                    + calendar.get(Calendar.YEAR);
        }

        return date_string;
    }

    /**
     * Takes date in seconds or milliseconds, as getDateTimeStamp does. Any formatting failure yields "".
     */
    public String getConvertedDateForChat() {
        long timestamp = getDateTimeStamp();
        String s = "";

        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm MM/dd/yyyy");
            Date netDate = (new Date(timestamp));
            s = sdf.format(netDate);
        } catch (Exception ex) {
        }
        return s;
    }

    /**
     * Same date handling as above, formatting the time only.
     */
    public String getConvertedDateForChatTimeOnly() {
        long timestamp = getDateTimeStamp();
        String s = "";

        try {
            DateFormat sdf = new SimpleDateFormat("HH:mm");
            Date netDate = (new Date(timestamp));
            s = sdf.format(netDate);
        } catch (Exception ex) {
        }
        return s;
    }


    public String getLocalContent() {
        return localContent;
    }

    public void setLocalContent(String content) {
        this.localContent = content;
    }

    public boolean isEmptyMessage() {
        return isEmptyMessage;
    }

    public void setEmptyMessage(boolean emptyMessage) {
        isEmptyMessage = emptyMessage;
    }

    public boolean isMe() {
        return me;
    }

    public String getBody() {
        return body;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFromJid() {
        return fromJid;
    }

    public String getToJid() {
        return toJid;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getLocalStorageContent() {
        return localStorageContent;
    }

    public void setLocalStorageContent(String localStorageContent) {
        this.localStorageContent = localStorageContent;
    }

    /**
     * Works only when localContent contains "/": the last path segment picks the folder, .jpg for
     * photos and .3gp for audio, so ".../abc.jpg" yields a File at Api.PHOTO_PATH plus a separator
     * plus "abc.jpg". Any other name, or a folder that cannot be created, gives null. The folder
     * is created as a side effect; the file itself is not.
     */
    public File createFileFromUrl() {
        String filePathBasedOnName = null;
        if (localContent != null && localContent.contains("/")) {
            filePathBasedOnName = getFilePathBasedOnName(getFileNameFromUrl(localContent));
        }
        return filePathBasedOnName != null ? new File(filePathBasedOnName) : null;
    }

    private static String getFileNameFromUrl(String url) {
        String res = null;
        if(url != null && !url.isEmpty()) {
            // String.split drops trailing empty parts, so "a/b/" gives "b", while "/" alone gives
            // no parts and a null name.
            String[] args = url.split("/");
            if (args.length > 0) {
                res = args[args.length - 1];
            }
        }
        return res;
    }

    private static String getFilePathBasedOnName(String name) {
        String s = null;
        if(name != null) {
            // Matches by containment rather than suffix and checks .jpg first, so a name holding
            // both goes to the photo folder.
            if (name.contains(".jpg")) {
                s = getFilePathForPhotoBasedOnName(name);
            } else if (name.contains(".3gp")) {
                s = getFilePathForAudioBasedOnName(name);
            }
        }
        return s;
    }

    private static String getFilePathForAudioBasedOnName(String name) {
        String fileName = File.separator + name;
        File folder = new File(Api.AUDIO_PATH);

        boolean success = true;
        // An existing folder counts as success; otherwise the mkdirs result decides, and a failed
        // creation makes the method return null.
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        return success ? Api.AUDIO_PATH + fileName : null;
    }

    private static String getFilePathForPhotoBasedOnName(String name) {
        String fileName = File.separator + name;
        File folder = new File(Api.PHOTO_PATH);

        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        return success ? Api.PHOTO_PATH + fileName : null;
    }
}
