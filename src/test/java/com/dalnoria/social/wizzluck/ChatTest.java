package com.dalnoria.social.wizzluck;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.data.DummySSLSocketFactory;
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

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /** Signs up and logs in: {id, token, xmpp username, xmpp password}. */
    private static String[] account(String name) throws Exception {
        RequestManager requestManager = new RequestManager(RuntimeEnvironment.getApplication());
        HashMap<String, String> params = new HashMap<>();
        params.put("first_name", name);
        params.put("gender_male", "true");
        JSONObject signUp = requestManager.signUp("fb:" + name, params);
        JSONObject login = requestManager.loginAccount("fb:" + name, new HashMap<String, String>());
        return new String[]{signUp.getString("id"), login.getString("token"), login.getString("xmppUsername"), login.getString("xmppPassword")};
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
        String[] ann = account("ann"), ben = account("ben");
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

        ConnectionConfiguration config = new ConnectionConfiguration("chat.service.example", 5223, "chat.service.example");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSocketFactory(new DummySSLSocketFactory(activity));
        XMPPTCPConnection peer = new XMPPTCPConnection(config);
        peer.connect();
        peer.login(ben[2] + "@chat.service.example", ben[3], "Smack");
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        ChatManager.getInstanceFor(peer).addChatListener(new ChatManagerListener() {
            @Override
            public void chatCreated(Chat c, boolean createdLocally) {
                c.addMessageListener(new MessageListener() {
                    @Override
                    public void processMessage(Chat c, Message message) {
                        if (message.getBody() != null) received.add(message);
                    }
                });
            }
        });

        final String benName = ben[2];
        assertTrue(chat.startConversation(benName));
        await(() -> me.getConversations().containsKey(benName));
        assertTrue(chat.sendMessage(benName, new MessageContent("hello ben", true, MessageType.TEXT)));
        Message got = received.poll(10, TimeUnit.SECONDS);
        assertEquals("hello ben", got.getBody());
        assertEquals(ann[2] + "@chat.service.example", got.getFrom().replaceAll("/.*", ""));

        ChatManager.getInstanceFor(peer).createChat(ann[2] + "@chat.service.example", null).sendMessage("hi ann");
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
        peer.disconnect();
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
        String[] cid = account("cid"), dan = account("dan");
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
