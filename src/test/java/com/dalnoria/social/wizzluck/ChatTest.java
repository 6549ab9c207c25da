package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.events.OnChatRequestAcceptedEvent;
import com.dalnoria.social.wizzluck.events.OnChatRequestsLoadedEvent;
import com.dalnoria.social.wizzluck.loader.RequestManager;
import com.dalnoria.social.wizzluck.managers.PrefsManager;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.model.UserProfile;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat between two users signed up on the server stand-in, over the prosody chat server
 * (stubs/chat/start.sh): text through ChatXmppSmack, chat requests through WizzChatManager.
 */
public class ChatTest extends AppTestBase {

    /** The send and receive sounds need media the simulated player knows. */
    @Before
    public void knowSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static WizzChatManager chatManagerOf(String token, Activity activity) {
        RoboGuice.getInjector(activity).getInstance(PrefsManager.class).setAccessToken(token);
        return RoboGuice.getInjector(activity).getInstance(WizzChatManager.class);
    }

    @Test
    public void textMessagesGoBothWaysAndAreMirroredOnTheServer() throws Exception {
        String[] ann = ChatJobsTest.account("ann"), ben = ChatJobsTest.account("ben");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        Me me = Me.getInstance();
        me.setToken(ann[1]);
        me.setXmppusername(ann[2]);
        me.setXmppPassword(ann[3]);
        final ChatXmppSmack chat = ChatXmppSmack.getInstance();
        chat.setContext(activity);
        chat.setChatManager(chatManagerOf(ann[1], activity));
        chat.connect(activity);
        final Field connection = ChatXmppSmack.class.getDeclaredField("xConnection");
        connection.setAccessible(true);
        await(() -> connection.get(chat) != null && ((XMPPConnection) connection.get(chat)).isAuthenticated());

        ChatJobsTest.Peer peer = new ChatJobsTest.Peer(ben);

        final String benName = ben[2];
        assertTrue(chat.startConversation(benName));
        await(() -> me.getConversations().containsKey(benName));
        assertTrue(chat.sendMessage(benName, new MessageContent("hello ben", true, MessageType.TEXT)));
        Message got = peer.got.poll(10, TimeUnit.SECONDS);
        assertEquals("hello ben", got.getBody());
        assertEquals(ann[2] + "@chat.service.example", got.getFrom().replaceAll("/.*", ""));

        peer.send(ann[2], "hi ann");
        await(() -> {
            for (MessageContent message : me.getConversations().get(benName).getMessages()) {
                if (!message.getMe() && "hi ann".equals(message.getContent())) return true;
            }
            return false;
        });
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).size() == 1);

        final RequestManager requestManager = new RequestManager(activity);
        await(() -> requestManager.getConversations(ben[1], new HashMap<String, String>()).toString().contains("hello ben"));
        peer.close();
    }

    public static class Events {
        public final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();

        public void onEvent(OnChatRequestsLoadedEvent event) {
            posted.add(event);
        }

        public void onEvent(OnChatRequestAcceptedEvent event) {
            posted.add(event);
        }
    }

    @Test
    public void aChatRequestIsReceivedAndAccepted() throws Exception {
        String[] cid = ChatJobsTest.account("cid"), dan = ChatJobsTest.account("dan");
        Activity activity = Robolectric.buildActivity(MainActivity.class).get();
        Events events = new Events();
        EventBus.getDefault().register(events);

        chatManagerOf(cid[1], activity).makeChatRequest(Long.parseLong(dan[0]));
        await(() -> events.posted.poll() instanceof OnChatRequestsLoadedEvent);

        WizzChatManager danChat = chatManagerOf(dan[1], activity);
        danChat.getChatRequestList();
        final Object[] loaded = new Object[1];
        await(() -> (loaded[0] = events.posted.poll()) instanceof OnChatRequestsLoadedEvent);
        UserProfile from = ((OnChatRequestsLoadedEvent) loaded[0]).getResponse().getReceivedRequests().get(0);
        assertEquals(cid[2], from.getUsername());

        danChat.acceptChatRequest(Long.parseLong(cid[0]));
        await(() -> events.posted.poll() instanceof OnChatRequestAcceptedEvent);
        assertEquals(cid[2], Me.getInstance().getTmpProfile().getUsername());
        EventBus.getDefault().unregister(events);
    }
}
