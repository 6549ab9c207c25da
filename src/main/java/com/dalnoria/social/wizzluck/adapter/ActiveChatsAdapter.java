/*
 * Binds a list of chat conversations to the rows of a swipeable list. The adapter keeps its own
 * list, copied from the Me singleton's conversations at construction. setConversations replaces
 * the whole list and refreshes the view. getView reuses rows through a ViewHolder, then setImage
 * fills both avatars. setText fills the name, message preview, relative time and unread state, and
 * wires the remove and block actions, which call back into ActiveChatsFragment.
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
import com.dalnoria.social.wizzluck.fragments.chats.ActiveChatsFragment;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.swipelistview.SwipeListView;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.dalnoria.social.wizzluck.utils.DateTools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class ActiveChatsAdapter extends BaseAdapter
{

   private final static String TAG = "ChatListAdapter";

   /**
    * Current user session. Its zap list decides whether a row's block action reads block or
    * unblock.
    */
   private Me me;

   private Context context;

   /**
    * Created here and afterwards only cleared and refilled, never replaced by another list.
    * getConversations hands out this same instance.
    */
   private List<Conversation> conversations = new ArrayList<>();

   private WizzChatManager wizzChatManager;

   private ActiveChatsFragment activeChatsFragment;

   private static final String IMAGE_TITLE = "Image message";

   private static final String AUDIO_TITLE = "Audio message";

   public ActiveChatsAdapter(Context context, Me me, ActiveChatsFragment activeChatsFragment, WizzChatManager wizzChatManager)
   {
      this.context = context;
      this.me = me;
      // Rows follow the iteration order of the values of the conversation collection held by Me.
      conversations.addAll(new ArrayList<>(me.getConversations().values()));
      this.activeChatsFragment = activeChatsFragment;
      this.wizzChatManager = wizzChatManager;
   }

   @Override
   public int getCount()
   {
      return conversations == null ? 0 : conversations.size();
   }

   @Override
   public Object getItem(int position)
   {
      if (conversations == null || conversations.size() == 0) {
            return null;
        }
      // prevents ArrayIndexOutOfBounds throwing to position value
      final int size = conversations.size();
      // Example: with 3 items, position 5 returns item 2. The empty case has already returned
      // above, so size is always positive here.
      return position >= size ? conversations.get(size > 0? size - 1 : 0) : conversations.get(position);
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      if (conversations == null || conversations.size() == 0) {
          return null;
      }

      ViewHolder holder;

      if (convertView == null) {

         // The row is inflated with the parent only for layout parameters, not attached to it, as
         // an adapter view must be.
         convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
               R.layout.item_active_chat, parent, false);

         holder = new ViewHolder();

         if (convertView == null) {
            Log.e(TAG, "convertView is null");
            return null;
         }
         holder.notRead = (ImageView) convertView.findViewById(R.id.notRead);
         holder.profile_picture = (ImageView) convertView.findViewById(R.id.profilePicture);
         holder.lastUserActionAvatar = (ImageView) convertView.findViewById(R.id.last_message_user_avatar);
         holder.connection = (ImageView) convertView.findViewById(R.id.connection_state);
         holder.pseudo = (TextView) convertView.findViewById(R.id.pseudo);
         holder.date = (TextView) convertView.findViewById(R.id.msg_date);
         holder.distance = (TextView) convertView.findViewById(R.id.distance);
         holder.preview_message = (TextView) convertView.findViewById(R.id.preview_message);
         holder.removeConversation = (TextView) convertView.findViewById(R.id.empty_conversation);
         holder.blockUser = (TextView) convertView.findViewById(R.id.block_user);
         convertView.setTag(holder);
      } else {

         // A reused row keeps its holder. The parent is cast to SwipeListView, so this adapter
         // only works inside one, which is told to reset the row for its new position.
         holder = (ViewHolder) convertView.getTag();

         ((SwipeListView) parent).recycle(convertView, position);
      }

      // The position from the list view is used directly here, while getItem clamps it.
      final Conversation conversation = conversations.get(position);
      final UserProfile user = conversation.getUserProfile();
      final MessageContent message = conversation.getLastMessage();

      // A conversation without a profile gets an empty row, so a reused row neither shows nor acts
      // on the user it was bound to before.
      if (user == null) {
         setImage(holder, null, position, message);
         holder.pseudo.setText("");
         holder.preview_message.setText("");
         holder.date.setText("");
         holder.notRead.setVisibility(View.GONE);
         holder.removeConversation.setOnClickListener(null);
         holder.blockUser.setOnClickListener(null);
         return convertView;
      }

      setImage(holder, user, position, message);

      setText(holder, user, message);

      return convertView;
   }

   private void setImage(final ViewHolder holder, final UserProfile user, final int position,
         final MessageContent messageContent)
   {
      // The connection indicator is hidden on every row.
      holder.connection.setVisibility(View.GONE);
      if (user != null && (user.getProfilePicture() != null)) {
         // Both avatars use Glide's SOURCE disk cache and a circular crop.
         Glide.with(context).load((user.getProfilePicture().getUrl())).transform(new CircleTransformationGlide(context))
               .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.profile_picture);
         // The small avatar shows who sent the last message: the current user's picture when
         // getMe() is true, otherwise the other user's; a sender without a picture shows none.
         UserProfile sender = messageContent != null && messageContent.getMe() ? Me.getInstance().getProfile() : user;
         Glide.with(context).load
               ((sender.getProfilePicture() != null ? sender.getProfilePicture().getUrl() : null)).transform(new CircleTransformationGlide(context))
               .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.lastUserActionAvatar);
      } else {
         // A reused row drops the previous user's pictures and any load still pending for them.
         Glide.clear(holder.profile_picture);
         Glide.clear(holder.lastUserActionAvatar);
         holder.profile_picture.setImageResource(R.drawable.img_default_avatar_man);
         holder.lastUserActionAvatar.setImageResource(R.drawable.img_default_avatar_man);
      }
   }

   private void setText(final ViewHolder holder, final UserProfile user,
         final MessageContent message)
   {
      // The account with this fixed username shows only its first name, without an age.
      if(user.getUsername().equals("wizzluck")){
         holder.pseudo.setText(user.getFirstName());
      }else {
         // An empty first name is taken from the pseudo up to its first underscore and saved on
         // the profile. For example, "abc_12" gives "abc", and "_abc" gives an empty name. "_"
         // alone splits into no parts and stays "_".
         if (user.getFirstName().isEmpty()) {
            String realName = user.getPseudo();
            if (realName.contains("_")) {
               String[] splitRealName = realName.split("_");
               realName = splitRealName.length > 0 ? splitRealName[0] : realName;
            }
            user.setFirstName(realName);
         }

         // Fills the name_plus_age_title format with the first name and the age.
         holder.pseudo.setText(String.format(context.getString(R.string.name_plus_age_title), user.getFirstName(),
               String.valueOf(
                     user.getAge())));
      }
      // Read-state defaults are set first, so a reused row starts clean; a last message then
      // overrides them.
      holder.pseudo.setTextColor(context.getResources().getColor(android.R.color.black));
      holder.notRead.setVisibility(View.GONE);
      holder.distance.setVisibility(View.GONE);
      // Text messages show their preview; audio and image messages show fixed English titles
      // instead.
      if (message != null && message.getMessageType() != null) {
         switch (message.getMessageType()) {
         case TEXT:
            holder.preview_message.setText(message.getPreviewContent());
            break;
         case AUDIO:
            holder.preview_message.setText(AUDIO_TITLE);
            break;
         case IMAGE:
            holder.preview_message.setText(IMAGE_TITLE);
            break;
         }
         String dateBefore = DateTools
               .getTimeBeforeInDailyLuck(context, DateTools.getTimeZoneFormattedDate(message.getDateTimeStamp()));
         // When the relative time comes back empty, the row shows the seconds-ago plural with a
         // count of 1.
         if (dateBefore == null || dateBefore.isEmpty()) {
            dateBefore = context.getResources()
                  .getQuantityString(R.plurals.seconds_ago_value, 1, 1);
         }
         holder.date.setText(dateBefore);
         // An unread last message shows the marker and colors the name with the actionBar color.
         holder.notRead.setVisibility(message.getRead() ? View.GONE : View.VISIBLE);
         holder.pseudo.setTextColor(context.getResources()
               .getColor(message.getRead() ? android.R.color.black : R.color.actionBar));
      } else {
         holder.distance.setVisibility(View.GONE);
         holder.preview_message.setText("");
         holder.date.setText("");
         holder.date.setTypeface(null, Typeface.NORMAL);
         holder.preview_message.setTypeface(null, Typeface.NORMAL);
         holder.notRead.setVisibility(View.GONE);
         holder.pseudo.setTextColor(context.getResources().getColor(android.R.color.black));
      }
      // Delete asks the fragment to confirm, passing the first name and username. Nothing happens
      // when the fragment is null.
      if (holder.removeConversation != null) {
         holder.removeConversation.setOnClickListener(new View.OnClickListener()
         {
            @Override public void onClick(View v)
            {
               Log.e(TAG, "delete user = " + user.getUsername());
               if (activeChatsFragment != null) {
                  activeChatsFragment.askDeleteConversationConfirmation(user.getFirstName(), user.getUsername());
               }
            }
         });
      }

      if (holder.blockUser != null) {
         // The label reflects whether the username was in the zap list when the row was bound.
         holder.blockUser.setText(
               me.getZapList().contains(user.getUsername()) ? context.getResources().getString(R.string.unblock)
                     : context.getResources().getString(R.string.block));
         holder.blockUser.setOnClickListener(new View.OnClickListener()
         {
            // The id is read once, when the listener is built for this row.
            final Integer id = user.getId();

            @Override public void onClick(View v)
            {
               Log.e(TAG, "block user = " + user.getUsername());
               activeChatsFragment.blockUser(user, id);
            }
         });
      }
   }

   public void setConversations(List<Conversation> conversations)
   {
      // Items are copied into the existing list, so later changes to the caller's list do not show
      // up here until this method is called again.
      this.conversations.clear();
      this.conversations.addAll(conversations);
      notifyDataSetChanged();
   }

   public List<Conversation> getConversations()
   {
      return conversations;
   }

   /**
    * Holds a row's views so reused rows skip findViewById. setText checks removeConversation and
    * blockUser for null before using them.
    */
   private class ViewHolder
   {
      ImageView notRead;

      ImageView lastUserActionAvatar;

      ImageView profile_picture;

      ImageView connection;

      TextView pseudo;

      TextView date;

      TextView distance;

      TextView preview_message;

      TextView removeConversation;

      TextView blockUser;
   }

}
