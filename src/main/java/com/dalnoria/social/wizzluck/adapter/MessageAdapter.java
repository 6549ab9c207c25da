package com.dalnoria.social.wizzluck.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.managers.IntentManager;
import com.dalnoria.social.wizzluck.managers.WizzAudioManager;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.tab.ChatTab;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.FRAGMENT;
import com.dalnoria.social.wizzluck.utils.Network;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adapter for the message list of one conversation. Each row's layout depends on who sent the
 * message and its type; content starting with "/Wizz " marks a shake message.
 */
public class MessageAdapter extends BaseAdapter {
    private WizzAudioManager wizzAudioManager;

    /* private class members */
    private ChatXmppSmack mChatXmppSmack;
    //list of all messages for coversation between me and "user"
    private List<MessageContent> messageContentList;
    //a link to ChatTab for deleting messages
    private ChatTab fragment;
    //me object to retrieve data
    private Me me;
    //LayoutInflater
    private LayoutInflater inflater;
    //the person who I'm chatting
    private UserProfile user;
    //the username that we are chatting with it
    private String username;
    //context for this class
    private Context context;
    private IntentManager intentManager;

    /* constructor */
    public MessageAdapter(Context context, String username, ChatTab fragment, WizzAudioManager wizzAudioManager, IntentManager intentManager) {
        me = Me.getInstance();
        mChatXmppSmack = ChatXmppSmack.getInstance();
        this.context = context;
        this.username = username;
        // A conversation for username must already be in me.getConversations(); otherwise
        // getUserProfile() is called on null and construction throws.
        user = me.getConversations().get(username).getUserProfile();
        this.fragment = fragment;
        this.wizzAudioManager = wizzAudioManager;
        this.intentManager = intentManager;
        messageContentList = new ArrayList<>();
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Rebuilds the list from the conversation, skipping empty messages, but only replaces the
     * cached list when the fresh one is longer. The same cached instance is always returned, so
     * removing from it changes what the adapter shows.
     */
    private List<MessageContent> getMessagesList() {
        Conversation conversation = me.getConversations().get(username);
        List<MessageContent> res = new ArrayList<>();
        if (conversation != null) {
            List<MessageContent> list = new ArrayList<>();
            // iterate over a copy of the conversation's messages
            List<MessageContent> listInit = conversation.getMessages();
            if (listInit != null && !listInit.isEmpty()) {
                list.addAll(listInit);
                for (MessageContent message : list)
                    if (!message.isEmptyMessage()) res.add(message);
            }
        }
        // A shorter or equal fresh list leaves the cache untouched: with 5 cached and 4 fresh, all
        // 5 stay. Removals must therefore be applied to the cached list directly.
        if (res.size() > messageContentList.size()) {
            messageContentList.clear();
            messageContentList.addAll(res);
        }

        return messageContentList;
    }

    @Override
    public int getCount() {
        return getMessagesList().size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null rather than throwing. setContent relies on this when it
        // asks for position -1 on the first row.
        return (position >= 0 && position < getMessagesList().size()) ? getMessagesList().get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // A shake needs at least one character after the prefix. "/Wizz hi" is a shake, while the
        // bare 6-character "/Wizz " is plain text.
        MessageContent message = getMessagesList().get(position);
        boolean isShake = false;
        if (message.getContent().length() > "/Wizz ".length())
            isShake = (message.getContent().substring(0, "/Wizz ".length()).equals("/Wizz "));
        return message.getMe() ? (isShake ? ItemType.SENT_SHAKE.getValue() : ItemType.SENT.getValue()) : (isShake ? ItemType.RECEIVED_SHAKE.getValue() : ItemType.RECEIVED.getValue());
    }

    /**
     * The values 0 to 3 are what getItemViewType returns.
     */
    private enum ItemType {
        SENT(0),
        SENT_SHAKE(1),
        RECEIVED(2),
        RECEIVED_SHAKE(3);

        private final int value;

        ItemType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when messages are inserted or deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final MessageContent messageContent = getMessagesList().get(position);
        final ViewHolder holder = new ViewHolder();

        // Forcing TEXT picks a text layout for shakes, and this changes the stored message object
        // itself.
        if (getItemViewType(position) == ItemType.RECEIVED_SHAKE.getValue() || getItemViewType(position) == ItemType.SENT_SHAKE.getValue())
            messageContent.setMessageType(MessageType.TEXT);

        if (messageContent.getMe()) {
            switch (messageContent.getMessageType()) {
                case TEXT:
                    convertView = inflater.inflate(R.layout.chat_message_list_send, null);
                    break;

                case IMAGE:
                    convertView = inflater.inflate(R.layout.chat_image_list_send, null);
                    break;

                case AUDIO:
                    convertView = inflater.inflate(R.layout.chat_audio_list_send, null);
                    break;
            }
        } else {
            switch (messageContent.getMessageType()) {
                case TEXT:
                    convertView = inflater.inflate(R.layout.chat_message_list_receive, null);
                    break;

                case IMAGE:
                    convertView = inflater.inflate(R.layout.chat_image_list_receive, null);
                    break;

                case AUDIO:
                    convertView = inflater.inflate(R.layout.chat_audio_list_receive, null);
                    break;

                default:
                    return view;
            }
        }
        // Every row layout must provide profilePicture, content, msg_date and undelivered, because
        // setContent uses them unchecked. play_stop_button is only used for AUDIO rows.
        holder.me = messageContent.getMe();
        holder.container = convertView;
        holder.profile_picture = (ImageView) convertView.findViewById(R.id.profilePicture);
        holder.playButton = (ImageView) convertView.findViewById(R.id.play_stop_button);
        holder.view = convertView.findViewById(R.id.content);
        holder.msg_date = (TextView) convertView.findViewById(R.id.msg_date);
        holder.undelivered = (ImageView) convertView.findViewById(R.id.undelivered);

        convertView.setTag(holder);

        setContent(messageContent, holder, position);
        view = convertView;

        return view;
    }

    private void setContent(final MessageContent message, final ViewHolder holder, final int position) {
        // The undelivered marker stays visible until the message is flagged as sent.
        holder.undelivered.setVisibility(message.getSent() ? View.INVISIBLE : View.VISIBLE);
        String imageURL;
        // Sent rows show my own avatar; received rows show the chat partner's avatar.
        if (getItemViewType(position) == ItemType.SENT.getValue() || getItemViewType(position) == ItemType.SENT_SHAKE.getValue()) {
            imageURL = me.getProfile().getProfilePicture().getUrl();
        } else {
            imageURL = user.getProfilePicture().getUrl();
        }

        // set image of sender
        Glide.with(context)
                .load(imageURL)
                .transform(new CircleTransformationGlide(context))
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.profile_picture);

        // AUDIO rows get no content here; only their play button is wired below. Only received
        // text and shake rows are marked read when displayed.
        if (getItemViewType(position) == ItemType.SENT.getValue()) {
            switch (message.getMessageType()) {
                case TEXT:
                    if (holder.view instanceof TextView) {
                        ((TextView) holder.view).setTextColor(context.getResources().getColor(android.R.color.white));
                        ((TextView) holder.view).setText(message.getContent());
                    }
                    break;
                case IMAGE:
                    loadImageForChat(message, holder);
                    break;
            }
        } else if (getItemViewType(position) == ItemType.SENT_SHAKE.getValue()) {
            if (holder.view instanceof TextView) {
                ((TextView) holder.view).setTextColor(context.getResources().getColor(android.R.color.white));
                ((TextView) holder.view).setText(message.getContent().substring("/Wizz ".length(), message.getContent().length()));
            }
        } else if (getItemViewType(position) == ItemType.RECEIVED.getValue()) {
            switch (message.getMessageType()) {
                case TEXT:
                    if (holder.view instanceof TextView) {
                        ((TextView) holder.view).setTextColor(context.getResources().getColor(android.R.color.black));
                        ((TextView) holder.view).setText(message.getContent());
                    }
                    // Displaying a received text message is what marks it read.
                    message.setRead(true);
                    break;
                case IMAGE:
                    loadImageForChat(message, holder);
                    break;

            }
        } else if (getItemViewType(position) == ItemType.RECEIVED_SHAKE.getValue()) {
            if (holder.view instanceof TextView) {
                ((TextView) holder.view).setText(message.getContent().substring("/Wizz ".length(), message.getContent().length()));
                message.setRead(true);
            }
        }

        holder.profile_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens for my own messages or in the "wizzluck" conversation. The
                // profile opened comes from me.getTmpProfile(), not from this message.
                if (!username.equals("wizzluck") && !message.getMe()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("_id", me.getTmpProfile());
                    ((MainActivity) context).displayView(FRAGMENT.OTHER_PROFILE_BY_USER_PROFILE, bundle, false);
                }
            }
        });

        // The play/stop state lives in the button's selected flag and starts unselected because
        // each row is new. init runs on every tap, before play or stop.
        if (message.getMessageType() == MessageType.AUDIO) {
            holder.playButton.setSelected(false);
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wizzAudioManager.init(holder.view, position, username);
                    if (holder.playButton.isSelected()) {
                        wizzAudioManager.stop();
                    } else {
                        wizzAudioManager.play();
                    }
                    holder.playButton.setSelected(!holder.playButton.isSelected());
                }
            });
        } else if (message.getMessageType() == MessageType.IMAGE) {
            // When offline, the cached file is used if it exists, otherwise the local content
            // string. When online, the local content is always used.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (intentManager != null) {
                        ArrayList<String> images = new ArrayList<>();
                        if (!Network.isConnectionEnabled(context)) {
                            File file = message.createFileFromUrl();
                            images.add(file != null && file.exists() ? file.getPath() : message.getLocalContent());
                        } else {
                            images.add(message.getLocalContent());
                        }

                        intentManager.startFullImageActivity(images, 0);
                    }
                }
            });
        }

        // The first row always shows its date. Later rows show it only when the day-of-year
        // differs from the previous message, so two messages exactly one year apart share a day
        // number and get no header.
        MessageContent previous = getItem(position - 1) != null ? (MessageContent) getItem(position - 1) : null;
        if (previous != null) {
            Calendar date_previous = Calendar.getInstance();
            Calendar date_msg = Calendar.getInstance();

            date_previous.setTimeInMillis(previous.getDate());
            date_msg.setTimeInMillis(message.getDate());

            holder.msg_date.setText(message.getFormatDate());
            holder.msg_date.setVisibility(date_previous.get(Calendar.DAY_OF_YEAR) == date_msg.get(Calendar.DAY_OF_YEAR) ? View.GONE : View.VISIBLE);
        } else {
            // The first row uses getConvertedDateForChat, while later rows use getFormatDate.
            holder.msg_date.setVisibility(View.VISIBLE);
            holder.msg_date.setText(message.getConvertedDateForChat());
        }

        holder.container.setOnLongClickListener(new OnLongClickListener(holder, message));
    }

    public Conversation getConversation() {
        return me.getConversations().get(username);
    }

    /**
     * A remote URL, one containing BASE_PART_FOR_URL, is loaded by URL only while online. Anything
     * else is treated as a file path: the local content when online, the cached file when offline.
     */
    private void loadImageForChat(MessageContent messageContent, final ViewHolder holder) {
        boolean isInternet = Network.isConnectionEnabled(context);
        if (messageContent.getLocalContent().contains(MessageContent.BASE_PART_FOR_URL) && isInternet) {
            Picasso.with(context).load(messageContent.getLocalContent()).into(((ImageView) holder.view), new Callback() {
                @Override
                public void onSuccess() {
                    Log.v("", "");
                }

                @Override
                public void onError() {
                    Log.v("", "");
                }
            });
        } else {
            String url = null;
            if (isInternet) {
                url = messageContent.getLocalContent();
            } else {
                File file = messageContent.createFileFromUrl();
                if (file != null && file.exists()) {
                    url = file.getPath();
                }
            }

            // With no usable path nothing is loaded, and the image view keeps whatever it had.
            if (url != null && !url.isEmpty()) {
                File file = new File(url);
                Picasso.with(context).load(file).into((ImageView) holder.view, new Callback() {
                    @Override
                    public void onSuccess() {
                        Log.v("", "");
                    }

                    @Override
                    public void onError() {
                        Log.v("", "");
                    }
                });
            }
        }
    }

    /**
     * Built fresh for each row; getView stores it as the row's tag.
     */
    private class ViewHolder {
        View container;
        Boolean me;
        ImageView profile_picture;
        View view;
        TextView msg_date;
        ImageView playButton;
        ImageView undelivered;
    }

    /**
     * Long press opens a menu of message actions.
     */
    private class OnLongClickListener implements View.OnLongClickListener {

        private ViewHolder holder;
        private MessageContent message;

        public OnLongClickListener(ViewHolder holder, MessageContent message) {
            this.holder = holder;
            this.message = message;
        }

        @Override
        public boolean onLongClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.message_action)
                    .setItems(message.getSent() ? R.array.message_action_array : R.array.message_action_array_resend,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    switch (which) {
                                        case 0://copy
                                            String msg = message.getContent();
                                            // The shake prefix is stripped, so "/Wizz hi" copies
                                            // "hi". The bare "/Wizz " is copied unchanged.
                                            if (msg.length() > "/Wizz ".length() && msg.startsWith("/Wizz ")) {
                                                msg = msg.substring("/Wizz ".length(), msg.length());
                                            }
                                            showToast(context.getResources().getString(R.string.msg_copied));
                                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("MessageContent", msg);
                                            clipboard.setPrimaryClip(clip);
                                            break;
                                        case 1://info
                                            new AlertDialog.Builder(context).setTitle(R.string.message_action)
                                                    .setMessage(message.getContent() + "\n" + message.getFormatDate())
                                                    .create().show();
                                            break;
                                        case 2://delete
                                            showToast("MessageContent delete");
                                            // The cached list must be edited here as well, because
                                            // getMessagesList only refreshes when the
                                            // conversation's list grows.
                                            fragment.deleteMessage(message);
                                            me.getConversations().get(username).getMessages().remove(message);
                                            getMessagesList().remove(message);
                                            notifyDataSetChanged();
                                            break;
                                        case 3://send
                                            showToast("MessageContent sent");
                                            // The recipient comes from the partner's profile, not
                                            // from the username field.
                                            mChatXmppSmack.reSendMessage(user.getUsername(), message);
                                            break;
                                    }
                                }
                            });
            builder.create().show();
            return true;
        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
