/*
 * Exercises the chat features as a user of the app against the test server (AppServer, whose
 * Backend state is read and changed by reflection) and a chat server, with the other users played
 * by Peer objects: plain Smack clients logged in with accounts from account(). A typical test
 * creates peer accounts, signs the app's user in with signIn, opens a profile or a chat, acts
 * through views, swipes and dialogs, and then polls with waitFor for the effect on the server, in
 * a Peer's queues or in Me's conversations. The app's main looper only runs its posted work when
 * settle, tick or Peer.next lets it, so waits on the app's delayed steps go through those. Most
 * tests close their Peers at the end, and the test that stops the chat server starts it again in a
 * finally block.
 */
package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.activities.RemovedUserActivity;
import com.dalnoria.social.wizzluck.chat.AttachmentExtension;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.CheckedSSLSocketFactory;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.fragments.PublicProfileFragment;
import com.dalnoria.social.wizzluck.fragments.chats.ChatHostFragment;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;
import com.dalnoria.social.wizzluck.tab.ChatTab;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-27 (chat), between a user driving the app and users on the server stand-in and the chat server. */
public class ChatJobsTest extends AppTestBase {

    // 17
    @Test
    public void aChatRequestReachesTheOtherUser() throws Exception {
        // account() returns id, token, chat user name and chat password in that order; index 1 is
        // used for server calls as this user and index 2 as the name to search for.
        String[] bob = account("bob");
        MainActivity main = signIn("ann");
        openProfile(main, bob[2]);
        main.findViewById(R.id.chat_button_layout).performClick();
        // The negative button of the chat dialog is "Send request".
        dialogButton(AlertDialog.BUTTON_NEGATIVE);  // "Send request"
        // received() keeps only the requests this user received, so the sender's name cannot match
        // from the sent list.
        waitFor(() -> received(bob[1]).contains("\"ann\""), 10000);
    }

    // 17: past the sent-requests limit
    @Test
    public void pastThirtySentRequestsTheCreditPopUpShows() throws Exception {
        String[] bob = account("bob");
        MainActivity main = signIn("ann");
        // Backend$Event is a nested server class built through its two-int constructor, the
        // sender's id and the target's id.
        java.lang.reflect.Constructor<?> request = Class.forName("stubs.server.Backend$Event").getDeclaredConstructor(int.class, int.class);
        request.setAccessible(true);
        // Thirty requests from the app's user to made-up ids 100 to 129 bring the sent count to
        // the limit without real accounts behind them.
        for (int i = 0; i < 30; i++) ((List<Object>) field(backend(), "requests")).add(request.newInstance(field(user("ann"), "id"), 100 + i));
        drawer(main, 3);  // the request lists, and their counts, are loaded again
        tab(main, 1);
        openProfile(main, bob[2]);
        main.findViewById(R.id.chat_button_layout).performClick();
        dialogButton(AlertDialog.BUTTON_NEGATIVE);  // "Send request"
        // The pop-up offering to pay one credit must show, and the request must not reach the
        // other user.
        assertTrue(app.texts(), app.texts().contains("You have sent 30 chat requests. Pay 1 credit to send this one?"));
        assertFalse(received(bob[1]).contains("\"ann\""));
    }

    // 18
    @Test
    public void chatDirectlyCostsThreeCreditsAndOpensTheConversation() throws Exception {
        String[] bob = account("bob");
        MainActivity main = signIn("ann");
        // Five credits on the server; chatting directly costs three, which leaves the 2 checked
        // below.
        setField(user("ann"), "credits", 5);
        openProfile(main, bob[2]);
        main.findViewById(R.id.chat_button_layout).performClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);  // "Chat directly"
        dialogButton(AlertDialog.BUTTON_POSITIVE);  // confirm the price
        waitFor(() -> shown(main) instanceof ChatTab, 10000);
        assertEquals(2, field(user("ann"), "credits"));
        assertEquals("bob", Me.getInstance().getTmpProfile().getUsername());
        // The conversation is created on the server as well as opened on screen.
        waitFor(() -> conversationsOnServer(Me.getInstance().getToken()).contains("\"bob\""), 10000);
    }

    // rule: credits refused
    @Test
    public void chatDirectlyIsRefusedWithoutCredits() throws Exception {
        String[] bob = account("bob");
        MainActivity main = signIn("ann");
        openProfile(main, bob[2]);
        main.findViewById(R.id.chat_button_layout).performClick();
        // Same two buttons as the paid case, but with no credits the no-credits toast shows, no
        // chat opens and the balance stays 0.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> main.getString(R.string.no_credits_error_message).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(shown(main) instanceof ChatTab);
        assertEquals(0, field(user("ann"), "credits"));
    }

    // 19
    @Test
    public void chatRequestsAreListedWithTheirCountAndAcceptedOrDeclined() throws Exception {
        String[] bob = account("bob"), cid = account("cid");
        MainActivity main = signIn("ann");
        // Server id of the app's user, put into the JSON bodies below; a body starting with "{" is
        // sent as JSON by call().
        String annId = String.valueOf(field(user("ann"), "id"));
        call("POST", "/chatRequest/", bob[1], "{\"user_id\":" + annId + ",\"status\":\"send\"}");
        call("POST", "/chatRequest/", cid[1], "{\"user_id\":" + annId + ",\"status\":\"send\"}");
        drawer(main, 3);
        tab(main, 1);
        // "(2)" is the received-requests count shown on the tab.
        waitFor(() -> app.texts().contains("(2)") && app.texts().contains("Bob, ") && app.texts().contains("Cid, "), 10000);
        requestRow(main, "Cid").findViewById(R.id.decline_button).performClick();
        waitFor(() -> !app.texts().contains("Cid, "), 10000);
        // A declined request is gone from the app's user's received list on the server.
        assertFalse(received(Me.getInstance().getToken()).contains("\"cid\""));
        // The log is cleared so the profile reload checked below must come from the accept.
        AppServer.received.clear();
        requestRow(main, "Bob").findViewById(R.id.accept_button).performClick();
        waitFor(() -> shown(main) instanceof ChatTab, 10000);
        assertEquals("bob", Me.getInstance().getTmpProfile().getUsername());
        // Accepting creates the conversation for the sender too.
        assertTrue(conversationsOnServer(bob[1]).contains("\"ann\""));
        // The request log holds entries as "METHOD path" strings.
        waitFor(() -> AppServer.received.contains("GET /me/profile/"), 10000);  // my profile is loaded again
    }

    // 19: once a received request is declined, a sent one moving up into its row has no accept or decline
    @Test
    public void aSentRequestGetsNoButtonsAfterAReceivedOneIsDeclined() throws Exception {
        String[] bob = account("bob"), dan = account("dan");
        MainActivity main = signIn("ann");
        call("POST", "/chatRequest/", bob[1], "{\"user_id\":" + field(user("ann"), "id") + ",\"status\":\"send\"}");
        // The app's user also sends a request, so the request list holds one received and one sent
        // row.
        call("POST", "/chatRequest/", Me.getInstance().getToken(), "{\"user_id\":" + dan[0] + ",\"status\":\"send\"}");
        drawer(main, 3);
        tab(main, 1);
        waitFor(() -> app.texts().contains("Bob, ") && app.texts().contains("Dan, "), 10000);
        requestRow(main, "Bob").findViewById(R.id.decline_button).performClick();
        RecyclerView list = (RecyclerView) requestRow(main, "Dan").getParent();
        RecyclerView.Adapter adapter = list.getAdapter();
        // After the decline, and before the server answers, position 0 is bound again into a fresh
        // holder of view type 0, as a scroll would rebind it; the sent request now there must hide
        // its decline button.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);  // Dan's row bound again, as a scroll does, before the server answers
        assertEquals(View.GONE, row.itemView.findViewById(R.id.decline_button).getVisibility());
    }

    // 20
    @Test
    public void activeConversationsShowLastMessageUnreadCountAndFilterByName() throws Exception {
        Peer bob = new Peer(account("bob")), cid = new Peer(account("cid"));
        MainActivity main = signIn("ann");
        bob.send("ann", "hello from bob");
        cid.send("ann", "hi, cid here");
        cid.send("ann", "are you there?");
        // all three stored before the list opens: one arriving while it opens is missed until the next
        waitFor(() -> Me.getInstance().getConversations().size() == 2 && Me.getInstance().getConversations().get("cid").getMessages().size() == 2, 10000);
        drawer(main, 3);
        waitFor(() -> app.texts().contains("hello from bob") && app.texts().contains("are you there?"), 10000);
        ListView list = (ListView) main.findViewById(R.id.listConversation);
        // The first two rows each show the unread mark.
        for (int i = 0; i < 2; i++) assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.notRead).getVisibility());
        assertEquals(2, Me.getInstance().getConversations().get("cid").getNbNotRead().intValue());
        android.widget.SearchView search = (android.widget.SearchView) main.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // The filter keeps only rows whose name matches the query, so "ci" hides the other
        // conversation.
        search.setQuery("ci", false);
        app.settle(300);
        assertFalse(app.texts().contains("hello from bob"));
        assertTrue(app.texts().contains("are you there?"));
        search.setQuery("bo", false);  // bob's row moves up to where cid's was
        app.settle(300);
        int row = rowOf(list, "hello from bob");
        // The row's child index is used as its adapter position, which holds while the list is not
        // scrolled.
        list.performItemClick(list.getChildAt(row), row, row);
        waitFor(() -> shown(main) instanceof ChatTab, 10000);
        assertEquals("bob", Me.getInstance().getTmpProfile().getUsername());
        bob.close();
        cid.close();
    }

    // 20: a conversation from the server lists its messages by date, also a month apart
    @Test
    public void conversationMessagesFromTheServerAreInDateOrder() throws Exception {
        String[] bob = account("bob");
        signUp("ann");
        // PUT /me/friend/ stores a message copy in the shared conversation on the server.
        call("PUT", "/me/friend/", bob[1], "{\"friend_username\":\"ann\",\"message\":\"a month ago\"}");
        call("PUT", "/me/friend/", bob[1], "{\"friend_username\":\"ann\",\"message\":\"today\"}");
        // The test has only this conversation, so the first value of the Backend's convs map is
        // it.
        Object conv = ((Map<?, ?>) field(backend(), "convs")).values().iterator().next();
        // The first stored message is dated thirty days back, so ordering by date has to cross a
        // month boundary.
        setField(((List<?>) field(conv, "msgs")).get(0), "date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30));
        // The relaunch makes the app load the conversations from the server instead of keeping the
        // ones already in memory.
        relaunch();
        app.runUntil(MainActivity.class, 30000);
        List<MessageContent> messages = Me.getInstance().getConversations().get("bob").getMessages();
        assertEquals("a month ago", messages.get(0).getContent());
        assertEquals("today", messages.get(1).getContent());
    }

    // 8: the other user's photo in a chat opens their profile, which records the view
    @Test
    public void thePhotoInAChatOpensTheOtherProfileAndRecordsTheView() throws Exception {
        String[] bobAccount = account("bob");
        Peer bob = new Peer(bobAccount);
        MainActivity main = signIn("ann");
        bob.send("ann", "hello from bob");
        waitFor(() -> Me.getInstance().getConversations().size() == 1, 10000);
        drawer(main, 3);
        ListView list = (ListView) main.findViewById(R.id.listConversation);
        waitFor(() -> list.getChildCount() == 1, 10000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> shown(main) instanceof ChatTab, 10000);
        ListView messages = (ListView) shown(main).getView().findViewById(R.id.listChat);
        waitFor(() -> messages.getChildCount() > 0, 10000);
        // The photo shown beside the received message opens the sender's public profile.
        messages.getChildAt(rowOf(messages, "hello from bob")).findViewById(R.id.profilePicture).performClick();
        waitFor(() -> shown(main) instanceof PublicProfileFragment, 10000);
        // The sender's viewer list must name the app's user, so opening the profile from the chat
        // records a view.
        waitFor(() -> call("POST", "/viewProfile/", bobAccount[1], "{}").contains("\"ann\""), 10000);
        bob.close();
    }

    // 21
    @Test
    public void swipingAConversationReportsBlocksAndDeletes() throws Exception {
        Peer bob = new Peer(account("bob")), cid = new Peer(account("cid"));
        MainActivity main = signIn("ann");
        bob.send("ann", "hello from bob");
        cid.send("ann", "hi, cid here");
        waitFor(() -> Me.getInstance().getConversations().size() == 2, 10000);
        drawer(main, 3);
        ListView list = (ListView) main.findViewById(R.id.listConversation);
        waitFor(() -> list.getChildCount() == 2, 10000);

        // The swipe uncovers the row's actions; block_user opens the block or report form.
        swipe(list, rowOf(list, "hello from bob")).findViewById(R.id.block_user).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((RadioButton) form.findViewById(R.id.block_radio)).setChecked(false);
        ((RadioButton) form.findViewById(R.id.report_spam)).setChecked(true);
        ((TextView) form.findViewById(R.id.report_comment)).setText("sells things");
        // With report chosen instead of block, the form's comment and the chosen reason code are
        // sent as a report.
        button(form, AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !((List<?>) field(backend(), "reports")).isEmpty(), 10000);
        Map<?, ?> report = (Map<?, ?>) ((List<?>) field(backend(), "reports")).get(0);
        assertEquals("bob", report.get("user"));
        assertEquals("3", report.get("code"));
        assertEquals("sells things", report.get("comment"));

        swipe(list, rowOf(list, "hello from bob")).findViewById(R.id.block_user).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.block_radio)).setChecked(true);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // The Backend keeps blocked users as ids in the blocking user's zapped collection.
        waitFor(() -> ((Collection<?>) field(user("ann"), "zapped")).contains(field(user("bob"), "id")), 10000);
        // The blocked user's conversation is hidden from the list, leaving one row.
        waitFor(() -> list.getCount() == 1, 5000);  // a blocked user's conversation is hidden
        assertEquals(main.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());

        // empty_conversation deletes the other conversation after its confirmation, both in the
        // list and on the server.
        swipe(list, rowOf(list, "hi, cid here")).findViewById(R.id.empty_conversation).performClick();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> list.getCount() == 0, 10000);
        assertFalse(conversationsOnServer(Me.getInstance().getToken()).contains("\"cid\""));

        // Drawer row 4 is the settings screen, which opens the removed-users activity.
        drawer(main, 4);  // bob is restored from the removed users, and his next message shows again
        main.findViewById(R.id.btn_user_removed).performClick();
        RemovedUserActivity removed = app.runUntil(RemovedUserActivity.class, 10000);
        ListView rows = (ListView) removed.findViewById(R.id.lv_users);
        waitFor(() -> rows.getAdapter().getCount() == 1, 10000);
        // The row view is built straight from the adapter; its revert button works without the row
        // being attached to the list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_revert_action).performClick();
        waitFor(() -> !Me.getInstance().getZapList().contains("bob"), 10000);
        removed.onBackPressed();
        app.runUntil(MainActivity.class, 10000);
        // Once unblocked, a new message from the same user shows in the conversation list again.
        bob.send("ann", "I'm back");
        drawer(main, 3);
        waitFor(() -> app.texts().contains("I'm back"), 10000);
        bob.close();
        cid.close();
    }

    // 22
    @Test
    public void textMessagesShowOnBothSidesWithPresenceAndTyping() throws Exception {
        String[] bobAccount = account("bob");
        Peer bob = new Peer(bobAccount);
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");
        EditText field = (EditText) chat.getView().findViewById(R.id.message_field);
        field.setText("hello bob");
        // Typing in the message field sends a composing state before any message is sent.
        waitFor(() -> bob.states.contains(ChatState.composing), 10000);
        chat.getView().findViewById(R.id.send_button).performClick();
        assertEquals("hello bob", bob.next().getBody());
        // The peer's own server conversations hold the message, since the app keeps a copy on the
        // server for both sides.
        waitFor(() -> conversationsOnServer(bobAccount[1]).contains("hello bob"), 10000);  // the app keeps a copy on the server
        bob.state("ann", ChatState.composing);
        // The peer's composing state makes the view in the field gifImageView visible.
        waitFor(() -> ((View) field(chat, "gifImageView")).getVisibility() == View.VISIBLE, 10000);
        bob.send("ann", "hi ann");
        waitFor(() -> app.texts().contains("hi ann") && app.texts().contains("hello bob"), 10000);
        // Messages show today's date in MM/dd/yyyy form.
        assertTrue(app.texts(), app.texts().contains(new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date())));
        // The peer's presence marks its profile in the conversation as connected.
        waitFor(() -> Me.getInstance().getConversations().get("bob").getUserProfile().getConnected(), 10000);
        bob.close();
    }

    // rule: an empty message is not sent
    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        Peer bob = new Peer(account("bob"));
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");
        chat.getView().findViewById(R.id.send_button).performClick();
        app.settle(1500);
        // poll() returns null at once when nothing has arrived, so a blank send has reached the
        // peer with nothing.
        assertNull(bob.got.poll());
        assertTrue(Me.getInstance().getConversations().get("bob").getMessages().isEmpty());
        bob.close();
    }

    // rule: a message from a zapped user is dropped
    @Test
    public void aMessageFromAZappedUserIsDropped() throws Exception {
        Peer bob = new Peer(account("bob"));
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");
        // Added to the local zap list as if loaded from the server; the message below must then
        // leave no trace in any conversation, on screen or in notifications.
        Me.getInstance().getZapList().add("bob");  // as the zap list loaded from the server holds him
        bob.send("ann", "you can't hear me");
        app.settle(2000);
        for (Conversation c : Me.getInstance().getConversations().values()) {
            for (MessageContent m : c.getMessages()) assertFalse(m.getContent().contains("can't hear"));
        }
        assertFalse(app.texts().contains("you can't hear me"));
        assertEquals(0, shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        bob.close();
    }

    // rule: the chat server is unreachable: the message stays, marked undelivered
    @Test
    public void aMessageSentWhileTheChatServerIsUnreachableIsMarkedUndelivered() throws Exception {
        account("bob");
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");
        // The script stops the chat server; the finally block starts it again even when a check
        // fails.
        run("stubs/chat/stop.sh");
        try {
            waitFor(() -> !ChatXmppSmack.getInstance().getConnected(), 10000);
            ((EditText) chat.getView().findViewById(R.id.message_field)).setText("anyone?");
            chat.getView().findViewById(R.id.send_button).performClick();
            waitFor(() -> !Me.getInstance().getConversations().get("bob").getMessages().isEmpty(), 5000);
            // The message is kept in the conversation with its sent flag false.
            assertFalse(last("bob").getSent());
            ListView messages = (ListView) chat.getView().findViewById(R.id.listChat);
            // The undelivered mark shows on the first message row.
            waitFor(() -> messages.getChildCount() >= 1 && messages.getChildAt(0).findViewById(R.id.undelivered).getVisibility() == View.VISIBLE, 5000);
        } finally {
            run("stubs/chat/start.sh");
        }
    }

    // 23
    @Test
    public void photosFromTheGalleryAndTheCameraArriveAndShow() throws Exception {
        Peer bob = new Peer(account("bob"));
        File picture = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg"));
        // "media" is MediaStore's authority, so the app's image queries go to Images, which always
        // returns the one JPEG written above.
        Robolectric.buildContentProvider(Images.class).create("media");
        Images.path = picture.getPath();
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");

        chat.getView().findViewById(R.id.gallery_button).performClick();
        // tick lets the gallery's delayed loading run before the grid is read.
        tick(100);
        RecyclerView grid = (RecyclerView) chat.getView().findViewById(R.id.grid_view);
        // Images returns a single row, so the grid must hold exactly one picture.
        waitFor(() -> grid.getChildCount() == 1, 5000);
        grid.getChildAt(0).findViewById(R.id.image_item).performClick();
        chat.getView().findViewById(R.id.send_button).performClick();
        // The photo is sent after a delay, so the clock is moved past it before waiting on the
        // peer.
        tick(1100);
        Message photo = bob.next();
        assertNotNull(photo.getExtension("image", AttachmentExtension.NAMESPACE));
        // The body carries the picture as Base64 and must decode to some bytes.
        assertTrue(android.util.Base64.decode(photo.getBody(), android.util.Base64.DEFAULT).length > 0);

        chat.getView().findViewById(R.id.camera_button).performClick();
        app.settle(200);
        // Index 0 of the app's images-to-transfer list is taken as the file the camera result
        // refers to.
        String shot = ChatXmppSmack.getInstance().getImagesToTransfer().get(0);
        jpeg(new File(shot));  // what the camera app writes
        // The camera result comes back as RESULT_OK with no data: the app reads the picture from
        // the file it prepared, written just above.
        shadowOf(main).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        tick(1100);
        tick(1100);
        Message fromCamera = bob.next();
        assertNotNull(fromCamera.getExtension("image", AttachmentExtension.NAMESPACE));

        // The peer sends the same photo back, so the received side must also save it to a local
        // file.
        bob.forward("ann", fromCamera);  // the same photo comes back: it shows on this side
        waitFor(() -> last("bob").getMessageType() == MessageType.IMAGE && !last("bob").getMe()
                && last("bob").getLocalContent() != null && new File(last("bob").getLocalContent()).exists(), 10000);
        bob.close();
    }

    // 24
    @Test
    public void voiceMessagesAreRecordedSentAndPlayed() throws Exception {
        Peer bob = new Peer(account("bob"));
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");
        chat.getView().findViewById(R.id.micro_button).performClick();
        tick(100);
        // The microphone button adds a child fragment tagged "audio" holding the recording pad.
        Fragment audio = chat.getChildFragmentManager().findFragmentByTag("audio");
        assertNotNull(audio);
        View pad = audio.getView();

        TimeZone zone = TimeZone.getDefault();
        // With a zone offset of 5 h 30 min, an elapsed time of zero formatted as a clock time in
        // the default zone would not begin with 00:, so the check below catches that; the old zone
        // is put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));  // a phone in India (UTC+5:30)
        try {
            touch(pad, MotionEvent.ACTION_DOWN, 5, 5);
            String counted = ((TextView) pad.findViewById(R.id.recorder_timer)).getText().toString();
            assertTrue(counted, counted.startsWith("00:"));  // the time recorded so far
        } finally {
            TimeZone.setDefault(zone);
        }
        // outputFile is read from the fragment's audioManager after the press, so it is the file
        // this recording writes.
        String recording = (String) field(field(audio, "audioManager"), "outputFile");
        writeBytes(new File(recording), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});  // what the microphone records
        View cross = audio.getView().findViewById(R.id.cross_record_button);
        // Sliding onto the cross button and releasing there cancels, so nothing reaches the peer.
        touch(pad, MotionEvent.ACTION_MOVE, cross.getLeft() + 1, cross.getTop() + 1);  // slide to cancel
        touch(pad, MotionEvent.ACTION_UP, cross.getLeft() + 1, cross.getTop() + 1);
        app.settle(1000);
        assertNull(bob.got.poll());

        // A second press gets a new output file, so the path is read again before writing it.
        touch(pad, MotionEvent.ACTION_DOWN, 5, 5);
        recording = (String) field(field(audio, "audioManager"), "outputFile");
        writeBytes(new File(recording), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // Releasing in place sends the recording with an audio attachment extension.
        touch(pad, MotionEvent.ACTION_UP, 5, 5);
        Message voice = bob.next();
        assertNotNull(voice.getExtension("audio", AttachmentExtension.NAMESPACE));

        bob.forward("ann", voice);
        waitFor(() -> last("bob").getMessageType() == MessageType.AUDIO && !last("bob").getMe(), 10000);
        ListView messages = (ListView) chat.getView().findViewById(R.id.listChat);
        waitFor(() -> messages.getChildCount() >= 2, 5000);
        // The row before the last child is taken as the received voice message.
        View row = messages.getChildAt(messages.getChildCount() - 2);
        row.findViewById(R.id.play_stop_button).performClick();
        // Tapping play selects the button, and the message list's audio player must be playing.
        assertTrue(row.findViewById(R.id.play_stop_button).isSelected());
        // the player of the message plays it (its 200 ms would end once the app's clock moves on)
        Object player = field(field(((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter(), "wizzAudioManager"), "mediaPlayer");
        assertTrue(((MediaPlayer) player).isPlaying());
        bob.close();
    }

    // 25
    @Test
    public void aLongPressOnAMessageCopiesInformsDeletesAndResends() throws Exception {
        String[] bobAccount = account("bob");
        Peer bob = new Peer(bobAccount);
        MainActivity main = signIn("ann");
        ChatTab chat = openChat(main, "bob");
        bob.send("ann", "/Wizz nice smile");
        // the copies on the server that each side's app keeps of what it sends
        call("PUT", "/me/friend/", bobAccount[1], "{\"friend_username\":\"ann\",\"message\":\"/Wizz nice smile\"}");
        // The app's own copy on the server, so the second delete below has a server copy to
        // remove.
        call("PUT", "/me/friend/", Me.getInstance().getToken(), "{\"friend_username\":\"bob\",\"message\":\"hi bob\"}");
        ListView messages = (ListView) chat.getView().findViewById(R.id.listChat);
        waitFor(() -> messages.getChildCount() >= 1 && app.texts().contains("nice smile"), 10000);

        // Menu items are 0 copy, 1 info, 2 delete and 3 resend. Copy puts the text on the
        // clipboard without its "/Wizz " prefix, while info shows the body as received.
        messageAction(messages, 0, 0);  // copy
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("nice smile", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        messageAction(messages, 0, 1);  // info
        assertTrue(app.texts().contains("/Wizz nice smile"));
        ShadowDialog.getLatestDialog().dismiss();

        // Built as the app's own text message with its sent flag false, the state a failed send
        // leaves.
        MessageContent unsent = new MessageContent("lost in the tunnel", true, MessageType.TEXT);
        unsent.setSent(false);
        Me.getInstance().getConversations().get("bob").addMessage(unsent);  // a message whose sending failed
        waitFor(() -> messages.getChildCount() >= 3 && app.texts().contains("lost in the tunnel"), 5000);
        // Row 1 is the unsent message; resend delivers its text to the peer.
        messageAction(messages, 1, 3);  // resend
        assertEquals("lost in the tunnel", bob.next().getBody());
        // Deleting the received message removes its server copy but leaves the app's own copy.
        messageAction(messages, 0, 2);  // delete
        waitFor(() -> !app.texts().contains("nice smile"), 5000);
        waitFor(() -> !conversationsOnServer(Me.getInstance().getToken()).contains("nice smile"), 5000);
        assertTrue(conversationsOnServer(Me.getInstance().getToken()).contains("hi bob"));
        // After the first delete, row 0 is the app's own unsent message, the second delete in the
        // same chat.
        messageAction(messages, 0, 2);  // a second delete in the same chat: ann's own message, whose copy is "hi bob"
        waitFor(() -> !conversationsOnServer(Me.getInstance().getToken()).contains("hi bob"), 5000);
        ActivityController<?> screen = controllerOf(main);
        // Stopping and restarting the activity must not send either delete again: the log must
        // hold exactly two delete requests.
        screen.pause().stop();  // the user leaves the app and comes back: neither delete is sent again
        app.settle(500);
        screen.start().resume();
        app.settle(1000);
        assertEquals(2, AppServer.received.stream().filter(r -> r.startsWith("POST /me/conversations/delete")).count());
        bob.close();
    }

    // 26
    @Test
    public void aShakeSendsAPickupLine() throws Exception {
        Peer bob = new Peer(account("bob"));
        MainActivity main = signIn("ann");
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the chat opens, so the shake listener can find it.
        shadowOf(sensors).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));  // the phone's accelerometer
        ChatTab chat = openChat(main, "bob");
        chat.getView().findViewById(R.id.shake_button).performClick();
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.shake_popup).getVisibility());
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
                .newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{30f, 0f, 9.8f}).build());
        String line = bob.next().getBody();
        // The line is sent with the "/Wizz " prefix (six characters) and must have at least three
        // more after it.
        assertTrue(line, line.startsWith("/Wizz ") && line.length() > 8);
        // SENTENCES is a static map on the Backend class, so it is read with a null object; the
        // line without its prefix must be in one of its lists.
        Map<?, ?> sentences = (Map<?, ?>) field(null, backend().getClass(), "SENTENCES");
        assertTrue(sentences.values().stream().anyMatch(l -> ((Collection<?>) l).contains(line.substring(6))));
    }

    // 27
    @Test
    public void aMessageInTheBackgroundPostsANotificationThatOpensTheChat() throws Exception {
        Peer bob = new Peer(account("bob"));
        MainActivity main = signIn("ann");
        ActivityController<?> controller = controllerOf(main);
        // Pausing and stopping the activity puts the app in the background before the message
        // arrives.
        controller.pause().stop();  // the user leaves the app
        bob.send("ann", "are you there?");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notifications).size() == 1, 10000);
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("are you there?"));
        // The intent inside the notification's PendingIntent is delivered to the same activity, as
        // a tap would, before it is shown again.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        controller.start().resume();
        app.settle(1000);
        // The tap opens the chat host on the sender's conversation with the message shown.
        assertTrue(shown(main) instanceof ChatHostFragment);
        assertEquals("bob", Me.getInstance().getTmpProfile().getUsername());
        assertTrue(app.texts().contains("are you there?"));
        bob.close();
    }

    // ---- the user's hand on the screen

    /** Lets device time pass, so that the app's delayed steps run. */
    private void tick(long ms) {
        // Settles before and after moving the main looper's clock, so work posted on either side
        // of the jump also runs.
        app.settle(200);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        app.settle(300);
    }

    private void waitFor(java.util.function.BooleanSupplier condition, long ms) {
        try {
            app.waitFor(condition, ms);
        } catch (AssertionError e) {
            // On a timeout the failure message lists every conversation with its messages: ">" for
            // own and "<" for received, then type and content cut to 30 characters.
            StringBuilder s = new StringBuilder(e.getMessage()).append(" | conversations:");
            for (Map.Entry<String, Conversation> c : Me.getInstance().getConversations().entrySet()) {
                s.append(' ').append(c.getKey()).append('[');
                for (MessageContent m : c.getValue().getMessages()) s.append(m.getMe() ? ">" : "<").append(m.getMessageType()).append(':').append(m.getContent().length() > 30 ? m.getContent().substring(0, 30) : m.getContent()).append(';');
                s.append(']');
            }
            throw new AssertionError(s.toString(), e);
        }
    }

    /** Signs up in the app and waits until its chat connection is up. */
    private MainActivity signIn(String user) {
        MainActivity main = signUp(user);
        // Sign-up ends in MainActivity before the chat connection is up, so tests that chat wait
        // for it here.
        waitFor(() -> ChatXmppSmack.getInstance().getConnected(), 20000);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        // Whatever fragment currently fills the main container.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void dialogButton(int which) {
        // Settles first so the dialog opened by the last tap exists, then again so the click's
        // effects run.
        app.settle(200);
        button(ShadowDialog.getLatestDialog(), which).performClick();
        app.settle(500);
    }

    private static View button(Dialog d, int which) {
        // Dialogs from the framework and from the support library are both handled.
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.support.v7.app.AlertDialog) d).getButton(which);
    }

    /** Opens another user's profile as the user does, from a search on the home screen. */
    private void openProfile(MainActivity main, String username) {
        // Drawer row 2 is the screen with the search box; search() waits for exactly one
        // suggestion.
        drawer(main, 2);
        pickFirst(search(main, username, 1));
        waitFor(() -> shown(main) instanceof PublicProfileFragment, 10000);
    }

    /** The conversation screen with a user, opened as the profile's chat button does (that user as the chat partner). */
    private ChatTab openChat(MainActivity main, String username) {
        return openChat(main, username, true);
    }

    private ChatTab openChat(MainActivity main, String username, boolean reachable) {
        UserProfile peer = null;
        try {
            // The profile is fetched with the app's own RequestManager and set as the chat partner
            // before the chat screen is displayed, as the profile's chat button would.
            JSONObject p = new RequestManager(main).getUserProfileByUsername(Me.getInstance().getToken(), params("USERNAME", username));
            peer = new UserProfile(p);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Me.getInstance().setTmpProfile(peer);
        main.displayView(com.dalnoria.social.wizzluck.utils.FRAGMENT.CHAT_CHAT);
        // When reachable is true, also waits until the app has created the conversation with that
        // user in Me.
        waitFor(() -> shown(main) instanceof ChatTab && (!reachable || Me.getInstance().getConversations().containsKey(username)), 10000);
        return (ChatTab) shown(main);
    }

    private View requestRow(MainActivity main, String name) {
        for (RecyclerView rv : views(main.getWindow().getDecorView(), RecyclerView.class)) {
            // Hidden RecyclerViews, such as the lists of tabs not shown, are skipped.
            if (!rv.isShown()) continue;
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = (TextView) rv.getChildAt(i).findViewById(R.id.name);
                // Row names read "Name, age", so the name is matched as a prefix.
                if (t != null && t.getText().toString().startsWith(name)) return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no request row " + name + ": " + app.texts());
    }

    private static <T extends View> List<T> views(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // Depth first, the view itself before its descendants.
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        }
        return out;
    }

    private static int rowOf(ListView list, String text) {
        // Returns the child index of the first visible row with a TextView containing the text,
        // and fails the test when none has it.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : views(list.getChildAt(i), TextView.class)) {
                if (t.getText().toString().contains(text)) return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Drags a row of the conversation list to the left, uncovering its actions. */
    private View swipe(ListView list, int row) {
        app.settle(300);
        View v = list.getChildAt(row);
        // The drag starts 20 px from the right edge, halfway down the row.
        float y = v.getTop() + v.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 40}, {MotionEvent.ACTION_MOVE, x - 400},
                {MotionEvent.ACTION_MOVE, 0}, {MotionEvent.ACTION_UP, 0}}) {
            // Each step's event time is 20 ms after the one before, so the moves read as a drag
            // rather than one jump.
            MotionEvent e = MotionEvent.obtain(t, t += 20, (int) step[0], step[1], y, 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        app.settle(500);
        return list.getChildAt(row);
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single event whose down time and event time are the same moment.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        app.settle(300);
    }

    private void messageAction(ListView messages, int row, int item) {
        // A long press opens the action list as a framework AlertDialog; item indexes follow its
        // order.
        messages.getChildAt(row).performLongClick();
        app.settle(200);
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        app.settle(500);
    }

    private static MessageContent last(String peer) {
        // Fails with an exception when the conversation is missing or has no messages.
        List<MessageContent> list = Me.getInstance().getConversations().get(peer).getMessages();
        return list.get(list.size() - 1);
    }

    private ActivityController<?> controllerOf(Activity activity) throws Exception {
        // Finds the controller of a running activity in AppDriver's private stack, so tests can
        // pause, stop and resume it.
        for (Object c : (Deque<?>) field(app, "stack")) {
            if (((ActivityController<?>) c).get() == activity) return (ActivityController<?>) c;
        }
        throw new AssertionError("not running");
    }

    // ---- the device: pictures in its media store, files its camera and microphone write

    public static class Images extends ContentProvider {
        /**
         * Static so the test can set the path on the class while the provider instance belongs to
         * Robolectric.
         */
        static String path;

        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // One DATA column with a single row, whatever the query asks.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Inserts, deletes and updates are accepted and change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File jpeg(File f) throws Exception {
        // Parent folders are created so the camera and recording paths the app picks can be
        // written.
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            // A blank 16 by 16 bitmap compressed as JPEG at quality 90 gives a small readable
            // image file.
            android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static void writeBytes(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    // ---- the other users: accounts on the server stand-in, chat clients of their own

    /** Signs up and logs in: {id, token, xmpp username, xmpp password}. */
    static String[] account(String name) throws Exception {
        // The accounts are made through the app's own RequestManager, the same requests the app
        // makes, before the app's user signs in.
        RequestManager requestManager = new RequestManager(RuntimeEnvironment.getApplication());
        HashMap<String, String> p = params("first_name", Character.toUpperCase(name.charAt(0)) + name.substring(1));
        p.put("gender_male", "true");
        JSONObject signUp = requestManager.signUp("fb:" + name, p);
        JSONObject login = requestManager.loginAccount("fb:" + name, new HashMap<String, String>());
        // Order: server id, session token, chat user name, chat password.
        return new String[]{signUp.getString("id"), login.getString("token"), login.getString("xmppUsername"), login.getString("xmppPassword")};
    }

    /** Another user's own chat client (plain Smack). */
    static class Peer {
        final XMPPTCPConnection c;
        /**
         * got holds only messages with a body, while states records every chat state seen; the
         * latter is a copy-on-write list because Smack's listener threads add to it while the test
         * reads it.
         */
        final BlockingQueue<Message> got = new LinkedBlockingQueue<>();
        final List<ChatState> states = new java.util.concurrent.CopyOnWriteArrayList<>();
        final Map<String, Chat> chats = new HashMap<>();

        Peer(String[] account) throws Exception {
            ConnectionConfiguration config = new ConnectionConfiguration("chat.service.example", 5223, "chat.service.example");
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setSocketFactory(new CheckedSSLSocketFactory());
            c = new XMPPTCPConnection(config);
            c.connect();
            c.login(account[2] + "@chat.service.example", account[3], "Smack");
            // Every subscription request is accepted, so the app's presence subscription to this
            // user is granted.
            c.getRoster().setSubscriptionMode(org.jivesoftware.smack.Roster.SubscriptionMode.accept_all);
            ChatManager.getInstanceFor(c).addChatListener(new ChatManagerListener() {
                @Override
                public void chatCreated(Chat chat, boolean createdLocally) {
                    chat.addMessageListener(new MessageListener() {
                        @Override
                        public void processMessage(Chat chat, Message m) {
                            // States are read from the chatstates namespace extension, so a
                            // message may add both a body and a state.
                            if (m.getBody() != null) got.add(m);
                            for (ChatState s : ChatState.values()) {
                                if (m.getExtension(s.name(), "http://jabber.org/protocol/chatstates") != null) states.add(s);
                            }
                        }
                    });
                }
            });
        }

        Chat chat(String to) {
            // One Chat per recipient, reused so that states and messages go in the same chat.
            return chats.computeIfAbsent(to, k -> ChatManager.getInstanceFor(c).createChat(k + "@chat.service.example", null));
        }

        void send(String to, String body) throws Exception {
            chat(to).sendMessage(body);
        }

        void state(String to, ChatState s) throws Exception {
            ChatStateManager.getInstance(c).setCurrentState(s, chat(to));
        }

        /** Sends the same content (body and extensions) on to another user. */
        void forward(String to, Message m) throws Exception {
            // A new chat message carrying the original body and all its extensions, so photo and
            // audio attachments come back as sent.
            Message copy = new Message();
            copy.setType(Message.Type.chat);
            copy.setBody(m.getBody());
            copy.addExtensions(m.getExtensions());
            chat(to).sendMessage(copy);
        }

        /** Waits for the next message while the app keeps running. */
        Message next() throws InterruptedException {
            // Up to 400 polls of 50 ms, about 20 s, idling the main looper between them so the
            // app's queued sending work can run.
            for (int i = 0; i < 400; i++) {
                Message m = got.poll(50, TimeUnit.MILLISECONDS);
                if (m != null) return m;
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            throw new AssertionError("nothing arrived");
        }

        void close() throws Exception {
            c.disconnect();
        }
    }

    private static HashMap<String, String> params(String k, String v) {
        // A mutable map with one entry, the shape RequestManager calls take.
        HashMap<String, String> p = new HashMap<>();
        p.put(k, v);
        return p;
    }

    private static String received(String token) {
        try {
            JSONObject o = new JSONObject(call("GET", "/chatRequest/", token, ""));
            JSONObject only = new JSONObject();
            // Only the received array is kept, so a name found in it cannot come from the sent
            // requests.
            only.put("received", o.getJSONArray("received"));
            return only.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String conversationsOnServer(String token) {
        try {
            // The conversations as the app's RequestManager reads them for that token, turned into
            // text for contains checks.
            return new RequestManager(RuntimeEnvironment.getApplication()).getConversations(token, new HashMap<String, String>()).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---- server state (stubs.server.Backend, read and set by reflection)

    private static Object backend() {
        // AppServer's static backend field holds the server's state object.
        return field(null, AppServer.class, "backend");
    }

    private static Object user(String username) {
        // Fails the test when no user has that name.
        for (Object u : ((Map<?, ?>) field(backend(), "users")).values()) {
            if (username.equals(field(u, "username"))) return u;
        }
        throw new AssertionError("no user " + username);
    }

    private static Object field(Object o, String name) {
        // Uses the object's own class, so it cannot be used for static fields; those go through
        // the three-argument form with a null object.
        return field(o, o.getClass(), name);
    }

    private static Object field(Object o, Class<?> cls, String name) {
        try {
            // Walks up the superclasses to find fields declared on a parent class, failing with
            // "no field" after Object.
            for (Class<?> k = cls; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        // Unlike field(), only looks in the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static void run(String script) throws Exception {
        // Waits for the script to finish, with its output shown in the test log.
        new ProcessBuilder("bash", script).inheritIO().start().waitFor();
    }
}
