/*
 * Binds conversations to swipeable chat-list rows that show the other user's picture, pseudo,
 * last-message preview, date and unread marker. The constructor copies a map's values into a list,
 * and setConversations can later swap in a caller's list; getView reads positions from whichever
 * list is current. Each row has two swipe actions that forward to ChatListTab. One asks to confirm
 * deleting the conversation, and the other blocks or unblocks the user, labelled from the zap list
 * of the shared Me instance. ViewHolder caches a row's views so that reused rows are rebound
 * rather than inflated again.
 */
package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.swipelistview.SwipeListView;
import com.dalnoria.social.wizzluck.tab.ChatListTab;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatListAdapter extends BaseAdapter {

    private static final String TAG = "ChatListAdapter";

    /**
     * Shared singleton; only its zap list is read here, to choose the block or unblock label.
     */
    private Me me = Me.getInstance();
    private Context context;
    private List<Conversation> conversations;
    private ChatListTab chatListTab;

    public ChatListAdapter(
            Context context, Map<String, Conversation> rowItems,
            ChatListTab chatListTab) {
        this.context = context;
        // Copies the map's values, so later changes to the map don't reach the adapter; row order
        // is the map's iteration order.
        this.conversations = new ArrayList<>(rowItems.values());
        this.chatListTab = chatListTab;
    }

    @Override
    public int getCount() {
        return conversations == null ? 0 : conversations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is nothing to show; a position past the end gives the last
        // conversation, e.g. size 3 and position 5 return index 2.
        if (conversations == null || conversations.size() == 0) return null;
        int size = conversations.size();
        if (position >= size)
            return (size > 0) ? conversations.get(size - 1) : conversations.get(0);

        return conversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order rather than the conversation.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (conversations == null || conversations.size() == 0) return null;

        ViewHolder holder;

        // A new row is inflated and its views looked up once into a ViewHolder kept as the view's
        // tag; a reused row takes its holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_active_chat, parent,false);

            if (convertView == null) {
                Log.e(TAG, "convertView is null");
                return null;
            }
            holder.notRead = (ImageView) convertView.findViewById(R.id.notRead);
            holder.profile_picture = (ImageView) convertView.findViewById(R.id.profilePicture);
            holder.connection = (ImageView) convertView.findViewById(R.id.connection_state);
            holder.pseudo = (TextView) convertView.findViewById(R.id.pseudo);
            holder.date = (TextView) convertView.findViewById(R.id.msg_date);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            holder.preview_message = (TextView) convertView.findViewById(R.id.preview_message);

            holder.removeConversation = (TextView) convertView.findViewById(R.id.empty_conversation);
            holder.blockUser = (TextView) convertView.findViewById(R.id.block_user);

            convertView.setTag(holder);
        } else {
            // Reusing a row requires the parent to be a SwipeListView, whose recycle is handed the
            // row and its new position; any other parent throws ClassCastException.
            holder = (ViewHolder) convertView.getTag();
            ((SwipeListView) parent).recycle(convertView, position);
        }

        // Profile and last message are read on every bind; the message may be null, which setText
        // handles.
        final Conversation conversation = this.conversations.get(position);
        final UserProfile user = conversation.getUserProfile();
        final MessageContent message = conversation.getLastMessage();

        // A conversation without a profile gets an empty row, so a reused row neither shows nor
        // acts on the user it was bound to before.
        if (user == null) {
            setImage(holder, null, position);
            holder.pseudo.setText("");
            holder.preview_message.setText("");
            holder.date.setText("");
            holder.notRead.setVisibility(View.GONE);
            holder.removeConversation.setOnClickListener(null);
            holder.blockUser.setOnClickListener(null);
            return convertView;
        }

        // Picture first, then texts, labels and click listeners, each overwriting what the reused
        // row held.
        setImage(holder, user, position);
        setText(holder, user, message);

        return convertView;
    }

    /**
     * Set the user profile image
     */
    private void setImage(ViewHolder holder, final UserProfile user, int position) {
        // The connection indicator is hidden on every row.
        holder.connection.setVisibility(View.GONE);
        // Glide loads the URL into the view with a circular crop and disk-caches the source; a
        // missing user or picture falls back to the default avatar.
        if (user != null && user.getProfilePicture() != null)
            Glide.with(context).load(user.getProfilePicture().getUrl()).transform(new CircleTransformationGlide(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.profile_picture);
        else {
            // A reused row drops the previous user's picture and any load still pending for it.
            Glide.clear(holder.profile_picture);
            holder.profile_picture.setImageResource(R.drawable.img_default_avatar_man);
        }

    }

    /**
     * Row views looked up once per inflated row; removeConversation and blockUser are null-checked
     * in setText before use.
     */
    private class ViewHolder {
        ImageView notRead;
        ImageView profile_picture;
        ImageView connection;
        TextView pseudo;
        TextView preview_message;
        TextView date;
        TextView distance;
        TextView removeConversation;
        TextView blockUser;
    }

    /**
     * Fills a row for a non-null user; pseudo colour and unread marker are reset first so a reused
     * row starts plain before the message decides them.
     */
    private void setText(ViewHolder holder, final UserProfile user, MessageContent message) {
        holder.pseudo.setText(user.getPseudo());
        holder.pseudo.setTextColor(context.getResources().getColor(android.R.color.black));
        holder.notRead.setVisibility(View.GONE);

        // Distance stays hidden in every case.
        holder.distance.setVisibility(View.GONE);

        if (message != null) {
            holder.preview_message.setText(message.getPreviewContent());
            holder.date.setText(message.getFormatDate());

            // An unread last message shows the marker and colours the pseudo with the action-bar
            // colour; a read one gets black and no marker.
            if (message.getRead() == false) {
                holder.notRead.setVisibility(View.VISIBLE);
                holder.pseudo.setTextColor(context.getResources().getColor(R.color.actionBar));
            } else {
                holder.notRead.setVisibility(View.GONE);
                holder.pseudo.setTextColor(context.getResources().getColor(android.R.color.black));
            }
        }
        else {
            // With no message, preview and date are emptied and their typefaces set back to
            // normal.
            holder.distance.setVisibility(View.GONE);
            holder.preview_message.setText("");
            holder.date.setText("");
            holder.date.setTypeface(null, Typeface.NORMAL);
            holder.preview_message.setTypeface(null, Typeface.NORMAL);
            holder.notRead.setVisibility(View.GONE);
            holder.pseudo.setTextColor(context.getResources().getColor(android.R.color.black));
        }

        if (holder.removeConversation != null) {
            // The listener captures this bind's user, so a tap asks ChatListTab to confirm
            // deleting that user's conversation by pseudo and username.
            holder.removeConversation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "delete user = " + user.getUsername());
                    if (chatListTab != null) {
                        chatListTab.askDeleteConversationConfirmation(user.getPseudo(), user.getUsername());
                    }
                }
            });
        }

        if (holder.blockUser != null) {
            // A username already in the zap list gets the unblock label; any other gets block.
            if (me.getZapList().contains(user.getUsername()))
                holder.blockUser.setText(context.getResources().getString(R.string.unblock));
            else
                holder.blockUser.setText(context.getResources().getString(R.string.block));

            holder.blockUser.setOnClickListener(new View.OnClickListener() {
                // Username and id are captured when the row is bound, so the tap passes that
                // bind's values to ChatListTab.blockUser.
                String username = user.getUsername();
                Integer id = user.getId();
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "block user = " + user.getUsername());
                    chatListTab.blockUser(username, id);
                }
            });
        }
    }

    public void setConversations(List<Conversation> rowItems) {
        // Stores the caller's list itself, not a copy, and doesn't notify the view, so the caller
        // must trigger the refresh.
        this.conversations = rowItems;
    }

    public List<Conversation> getConversations() {
        // Returns the live list; changes to it show at the next bind.
        return conversations;
    }
}
