/*
 * Keeps one process-wide XMPP chat session over Smack. connect builds the connection and logs in
 * on a background task, then registers extension parsers, presence and roster listeners, and a
 * chat listener that turns chats opened by others into conversations held by Me. Outgoing text,
 * photos and voice all go through sendMessage, which adds photos and voice as an attachment
 * extension beside the Base64 body, stores the message in its conversation and mirrors it to an
 * optional WizzChatManager. Incoming messages reach MyMessageListener, which picks the type from
 * the extension names, saves media to a file, then stores the message through
 * handleIncomingMessage. The chat, roster and transfer methods read Me's conversation map and the
 * shared xConnection, so a connect task must have finished first; setContext must come before
 * anything that shows Toasts, plays sounds or posts to the UI thread.
 */
package com.dalnoria.social.wizzluck.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.activities.MainActivity;
import com.dalnoria.social.wizzluck.chat.AttachmentExtension;
import com.dalnoria.social.wizzluck.chat.AttachmentExtensionProvider;
import com.dalnoria.social.wizzluck.constants.Api;
import com.dalnoria.social.wizzluck.enums.MessageType;
import com.dalnoria.social.wizzluck.events.OnConversationUpdateEvent;
import com.dalnoria.social.wizzluck.events.OnImageTransferListIsClear;
import com.dalnoria.social.wizzluck.interfaces.OnFileSavedCallback;
import com.dalnoria.social.wizzluck.interfaces.OnImageToTransferListChanged;
import com.dalnoria.social.wizzluck.managers.WizzChatManager;
import com.dalnoria.social.wizzluck.model.Conversation;
import com.dalnoria.social.wizzluck.model.MessageContent;
import com.dalnoria.social.wizzluck.utils.Base64ConverterTools;
import com.dalnoria.social.wizzluck.utils.SoundPlayer;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.Roster.SubscriptionMode;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.AlreadyLoggedInException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.SmackException.NotLoggedInException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Mode;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.disco.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.si.provider.StreamInitiationProvider;
import org.json.JSONArray;

/**
 * Singleton reached through getInstance. Its connection, roster and listeners live for the whole
 * process once connect has run, so the context, chat manager, preferences and image queue set here
 * are shared by every screen.
 */
public class ChatXmppSmack {
	static {
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (ClassNotFoundException ex) {
        } catch (Exception ex) {
            Log.d("ChatXmppSmack", ex.toString());
        }
    }
	
	private static final String TAG = "ChatXmppSmack";
	
	/**
	 * Shared model: owns the conversation map keyed by bare username, the zap list and the XMPP
	 * credentials that connect reads.
	 */
	private Me me;
	/**
	 * Activity used for Toasts, sounds, runOnUiThread and notifications. It stays null until
	 * setContext, and it must be set before sendMessage or sendImage run.
	 */
	private MainActivity context ;
	/**
	 * Read once when the singleton is built, so later changes to Me's server settings do not reach
	 * an existing instance.
	 */
	private String SERVER_HOST = Me.getIpServerChat();
	private Integer SERVER_PORT = Me.getPortXmpp();
	private Roster roster;
	/**
	 * Optional second channel: when set, each message that sends without error is also passed to
	 * it.
	 */
	private WizzChatManager chatManager;
	private ChatStateManager chatStateManager;
	private SharedPreferences preferences;
	private static ChatXmppSmack ourInstance;
	/**
	 * Full login name built in connect from the XMPP user plus the chat resource, and reused as
	 * the from address of outgoing messages.
	 */
	private String username = null;
	private String password = null;
	private String resource;

	/**
	 * Resource passed to login, and appended to the recipient address in transferImage.
	 */
	private String jidRsourse = "Smack";

	/**
	 * Single shared connection. connect replaces it with a new object whenever it finds it down,
	 * while reconnect reuses it as it is.
	 */
	private XMPPConnection xConnection;

    private OnImageToTransferListChanged onImageToTransferListChanged;
    /**
     * File paths of photos queued for sendImage. Each change is reported to the listener with the
     * new count.
     */
    private List<String> imagesToTransfer = new ArrayList<String>();

    /**
     * Flag only stored and returned here, for callers that track a camera capture in progress.
     */
    private boolean isGettingImageFromCamera;

	/**
	 * Creates the instance on the first call. The constructor calls Me.getInstance, so Me must be
	 * usable by then.
	 */
	public static ChatXmppSmack getInstance() {
		if(ourInstance == null) {
			ourInstance = new ChatXmppSmack();	
		}

		return ourInstance;
	}

    /**
     * Built with the singleton, so it posts to the looper of the thread that first called
     * getInstance. sendImage's delayed sends run on that thread.
     */
    Handler handler = new Handler();

	public void setChatManager(WizzChatManager chatManager) {
		this.chatManager = chatManager;
	}

	private ChatXmppSmack(){
		this.me=Me.getInstance();
	}

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

	/**
	 * True only when a connection object exists and its socket is up; login state is not checked.
	 */
	public Boolean getConnected(){
		if(xConnection != null && xConnection.isConnected()){
			return true;
		}
		return false;
	}

	/**
	 * Starts login on a background task and returns at once, so the result reflects the state
	 * before that task ran. The first call on a fresh instance returns false even if login later
	 * succeeds.
	 */
	public boolean connect(final Context appContext){
		// Sets Smack up for Android with the application context, on the calling thread, before
		// the task starts.
		SmackAndroid.init(appContext.getApplicationContext());

		AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				try {
					Log.d("CHAT_XMPP", "connect start");

					// Stops a second login when an earlier task already connected; a live
					// connection is left untouched.
					if(getConnected()){
						Log.d(TAG, "XMPP CONNECTION: XMPP ALREADY CONNECT");
						Log.d("CHAT_XMPP", "connect end");

						return null;
					}

					// Credentials are read from Me on each attempt, so a changed account takes
					// effect on the next connect from a dropped state.
					username = me.getXmppusername()+Me.getChatResource();
					password = me.getXmppPassword();

					if(username == null || password == null){
						Log.d(TAG, "XMPP CONNECTION: password or username is null");

						Log.d("CHAT_XMPP", "connect end");
						return null;
					}

					// NEED TO BE AVAILABLE TO RECEIVE MESSAGES
					Presence presence = new Presence(Type.available);

					// Loading configurations componement
					ConnectionConfiguration connConfig = new ConnectionConfiguration(SERVER_HOST, SERVER_PORT,SERVER_HOST);

					// From Ice Cream Sandwich on, the system CA store is used and needs no path.
					// Older devices load a BKS file from the javax.net.ssl.trustStore property or,
					// if that is unset, from java.home/etc/security/cacerts.bks.
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						connConfig.setKeystoreType("AndroidCAStore");
						connConfig.setKeystorePath(null);
					} else {
						connConfig.setKeystoreType("BKS");
						String path = System.getProperty("javax.net.ssl.trustStore");
						if (path == null)
							path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security"
								+ File.separator + "cacerts.bks";
						connConfig.setKeystorePath(path);
					}

					connConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
					// The socket comes from CheckedSSLSocketFactory, while in-stream TLS
					// negotiation is switched off by the security mode just above.
					connConfig.setSocketFactory(new CheckedSSLSocketFactory());

					connConfig.setDebuggerEnabled(true);
					connConfig.setCompressionEnabled(true);
					// Allowing reconnection lets Smack retry after connectionClosedOnError; the
					// listener below only logs those steps.
					connConfig.setReconnectionAllowed(true);
					connConfig.setSendPresence(true);

					// These SASL settings are static and apply to every connection in the process.
					// DIGEST-MD5 is dropped and PLAIN is put at index 0 of the preference list, so
					// it is tried first.
					SASLAuthentication.unregisterSASLMechanism("DIGEST-MD5");
					SASLAuthentication.supportSASLMechanism("PLAIN", 0);

					// connection variable instance
					xConnection = new XMPPTCPConnection(connConfig);

					// Only logs. None of these callbacks update Me or the UI, so a lost connection
					// shows up later only through getConnected.
					xConnection.addConnectionListener(new ConnectionListener() {

						@Override
						public void reconnectionSuccessful() {
							Log.i(TAG, "Successfully reconnected to the XMPP server.");
						}

						@Override
						public void reconnectionFailed(Exception e) {
							Log.i(TAG, "Failed to reconnect to the XMPP server.");
						}

						@Override
						public void reconnectingIn(int seconds) {
							Log.i(TAG, "Reconnecting in " + seconds + " seconds.");
						}

						@Override
						public void connectionClosedOnError(Exception e) {
							Log.i(TAG, "Connection to XMPP server was lost.");
						}

						@Override
						public void connectionClosed() {
							Log.i(TAG, "XMPP connection was closed.");
						}

						@Override
						public void connected(XMPPConnection connection) {
							Log.i(TAG, "Successfully connected to the XMPP server.");
						}

						@Override
						public void authenticated(XMPPConnection connection) {
							Log.i(TAG, "Successfully authenticated to the XMPP server.");
						}
					});

					// Blocks the task thread. Any failure jumps to the catch blocks below and the
					// task ends without logging in.
					xConnection.connect();
					
					Log.e(TAG, username + ", xConnection.isConnected() = "+xConnection.isConnected());

					if(appContext != null){
						PackageInfo pkgInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
						resource = "Android_" + android.os.Build.VERSION.RELEASE + "_";
						resource += pkgInfo.versionName + " (" + pkgInfo.versionCode + ")";
					}else{
						resource = "Android" + android.os.Build.VERSION.RELEASE;
					}
					
					// Logs in under the resource held in jidRsourse.
					xConnection.login(username, password,jidRsourse);

					// Everything below needs a live connection. If the socket dropped during
					// login, nothing is registered and the task returns.
					if(xConnection.isConnected()){
						new ProviderManager();


						// stateManager
						ProviderManager.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
						// Each chat state element in the chatstates namespace maps to the same
						// parser, so typing notices arrive as ChatStateExtension for the
						// ChatStateManager set up below.
						ProviderManager.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
						ProviderManager.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
						ProviderManager.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
						ProviderManager.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
						// The image and audio elements parse into AttachmentExtension.
						// MyMessageListener reads their element names to tell photos and voice
						// from text.
						ProviderManager.addExtensionProvider("image", AttachmentExtension.NAMESPACE, new AttachmentExtensionProvider());
						ProviderManager.addExtensionProvider("audio", AttachmentExtension.NAMESPACE, new AttachmentExtensionProvider());


						// The list IQ in the urn:xmpp:archive namespace is parsed by
						// ListIQProvider.
						ProviderManager.addIQProvider("list",
								"urn:xmpp:archive", new ListIQProvider());
						
						
						// Kept in a field for setState; it stays null until the first login that
						// gets this far.
						chatStateManager = ChatStateManager.getInstance(xConnection);

						// The type filter passes only Presence packets, so MyPacketListener can
						// cast without checking.
						xConnection.addPacketListener(new MyPacketListener(), new PacketTypeFilter(Presence.class));

						xConnection.addPacketListener(new PacketListener() {
							@Override
							public void processPacket(Packet p) throws SmackException.NotConnectedException {
								Log.v("", "");
							}
						}, new PacketFilter() {
							@Override
							public boolean accept(Packet p) {
								Log.v("", "");
								return true;
							}
						});


						// The initial available presence is sent only after the listeners above
						// are registered.
						xConnection.sendPacket(presence);

						// Getting the roster
						roster = xConnection.getRoster();

						// Each group is created only if missing, so repeated connects do not
						// create it again.
						if(roster.getGroup("NearBy") == null){
							roster.createGroup("NearBy");
						}

						if(roster.getGroup("Friends") == null){
							roster.createGroup("Friends");
						}

						// custom status
						Presence myStatus = new Presence(Type.available);
						myStatus.setStatus("Connected");

						// setting the Rosterlistener
						roster.setSubscriptionMode(SubscriptionMode.accept_all);

						// The roster approves every subscription request on its own (accept_all,
						// set just above). This listener only logs entry changes and turns
						// presence changes into the online flag of matching conversations.
						roster.addRosterListener(new RosterListener() {

							@Override
							public void entriesAdded(Collection<String> addresses) {
								for(String address:addresses){
									Log.d(TAG, "address:"+address);
								}

							}

							@Override
							public void entriesDeleted(Collection<String> addresses) {
								Log.d(TAG, "entriesDeleted");
							}

							@Override
							public void entriesUpdated(Collection<String> addresses) {
								Log.d(TAG, "entriesUpdated");

							}

							@Override
							public void presenceChanged(Presence changedPresence) {
								// The bare username is the part of the JID before '@', e.g.
								// u42@host/Smack gives u42. A JID without '@' makes indexOf return
								// -1 and substring throw.
								String name = changedPresence.getFrom().substring(0,changedPresence.getFrom().indexOf('@'));
								Log.d(TAG, "presence changed:"+name);

								// Only Type.available counts as online. Unavailable, subscribe and
								// every other type set false.
								Boolean available = changedPresence.getType() == Type.available ? true : false;
								// Each conversation whose XMPP username matches is updated and
								// published again through notifyChanged; the map itself is not
								// changed.
								Iterator<Conversation> it = me.getConversations().values().iterator();

								while(it.hasNext()) {
									Conversation c = it.next();
									if (name.equals(c.getUsernameXmpp())) {
										Log.d(TAG, "PRESENCE :"+name+available.toString());
										c.getUserProfile().setConnected(available);
										me.notifyChanged(c);
									}
								}
							}
						});

						/*
						 * add a ChatManagerListener to provide us with newly
						 * created chats (i.e. chats created by others with
						 * the user of this client app)
						 */
						
						ChatManager chatmanager = ChatManager.getInstanceFor(xConnection);

						// Only chats opened by the other side are handled here. Chats opened
						// locally get their listener in startConversation or sendMessage.
						chatmanager.addChatListener(new ChatManagerListener() {
							
							@Override
							public void chatCreated(Chat c, boolean createdLocally) {
								if (!createdLocally){
									String friendUsername  = c.getParticipant().substring(0,c.getParticipant().indexOf('@'));
									Conversation conv = me.getConversations().get(friendUsername);
									Log.w(TAG,"NEW_CONVERSATION_RECEIVE "+friendUsername);
									
									// A first message from a stranger creates the conversation.
									// awaitConversation then holds this Smack thread until Me has
									// stored it, so the first message handled by
									// handleIncomingMessage finds it.
									if(conv == null) {
										conv =  new Conversation(friendUsername);
										
										Log.w(TAG, "add conversation to list");
										me.putToConversation(friendUsername,conv);
										awaitConversation(friendUsername);
										
										if (me.getChatTab()!=null){
											me.getChatTab().setChatObserver(friendUsername);
										}
									}
									
									// The chat is attached, and the listener added, for existing
									// conversations too, so a conversation already in the map
									// picks up the new remote chat.
									conv.setChat(c);
									c.addMessageListener(new MyMessageListener(friendUsername));
								}
							}
						});
					} else {
						Log.e(TAG, "XMPP CONNECTION: unable to connect");
						return null;
					}
				} catch (XMPPException xe) {
					// Every failure is logged and swallowed. The task returns null either way, and
					// the caller learns the outcome only through getConnected.
					Log.d(TAG, "a"+me.getXmppusername());
					Log.e(TAG, "a"+xe.getMessage());
					Log.e(TAG, xe.getStackTrace().toString());
				} catch (IllegalStateException ie) {
					Log.e(TAG, "b"+ie.toString());
				} catch (IllegalThreadStateException ie) {
					Log.e(TAG, "c"+ie.toString());
				} catch (NotConnectedException ie) {
					Log.e(TAG, "d"+ie.toString());
				} catch (AlreadyLoggedInException ie) {
					Log.e(TAG, "e"+ie.toString());
				} catch (IOException ie) {
					Log.e(TAG, "f"+ie.toString());
				} catch (SmackException ie) {
					// SmackException is caught after its subclasses above, as Java requires. The
					// letter prefixes only tell the branches apart in the log.
					Log.e(TAG, "g"+ie.toString());
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					e.printStackTrace();
				}
				
				Log.d("CHAT_XMPP", "connect end normal");
				return null;
			}
		};

		// From Honeycomb on, AsyncTask.execute runs tasks one at a time; the thread pool lets
		// login run beside the app's other tasks.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			at.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		else
			at.execute((Void[])null);
		
		return getConnected();
	}

	/**
	 * Adds an incoming message to the user's conversation and publishes the change. It runs on
	 * Smack's thread for text, and from the file-saved callback for media.
	 */
	private void handleIncomingMessage(String user, final MessageContent msg) {
		Log.d(TAG, "RECEIVE_MESSAGE_FROM_SOCKET_FROM : '"+user+"'");
		if (me.getConversations().get(user) == null) {
			// A block dropped the conversation and the user was restored since: it is made again, as
			// for a stranger's first message.
			me.putToConversation(user, new Conversation(user));
			awaitConversation(user);
		}
		// If awaitConversation timed out, this get returns null and addMessage throws on the
		// calling thread.
		me.getConversations().get(user).addMessage(msg);
		me.notifyChanged(me.getConversations().get(user));
	}

	/**
	 * putToConversation may fetch the profile in the background before it stores the
	 * conversation; the message that comes with it needs the conversation stored first. Waits at
	 * most 5 s.
	 */
	private void awaitConversation(String user) {
		// The map is checked before each park of 50,000,000 ns (50 ms), so a conversation already
		// stored returns with no wait. parkNanos may return early, which only shortens the wait,
		// and a time-out returns silently.
		for (int i = 0; i < 100 && me.getConversations().get(user) == null; i++) {
			LockSupport.parkNanos(50000000L);
		}
	}
	
	/**
	 * Sends one message to user, creating the chat on first use. Returns true only when Smack took
	 * the stanza without an exception. With no stored conversation for user it returns false and
	 * stores nothing.
	 */
	public Boolean sendMessage(final String user, final MessageContent msg) {

		final Conversation conv = me.getConversations().get(user);

		// connect only starts a background login, so right after it getConnected may still be
		// false, and the message then takes the undelivered branch below.
		if (!getConnected())
			connect(this.context);

		// xConnection stays null until a connect task has built it.
		if (xConnection == null) {
			Toast.makeText(context, "Problème de connexion...", Toast.LENGTH_SHORT).show();
			return false;
		} else if (conv == null) {
			return false;
		} else {
			// A conversation without a chat gets one here, addressed to user plus the chat
			// resource, with MyMessageListener bound to user for replies.
			if (conv.getChat() == null) {
				ChatManager chatmanager = ChatManager.getInstanceFor(xConnection);
				Chat newChat = chatmanager.createChat(
						user + Me.getChatResource(), new MyMessageListener(user));
				conv.setChat(newChat);
			}
		}

		// A null message or null content skips both sending and the undelivered copy, and false is
		// returned.
		if (getConnected() && conv.getChat() != null && msg != null
				&& msg.getContent() != null) {
			Message messageSmack = new Message();
			messageSmack.setType(Message.Type.chat);
			messageSmack.setFrom(username);
			// The recipient is built like the login name: bare user plus Me.getChatResource().
			messageSmack.setTo(user+Me.getChatResource());

			AttachmentExtension attachment = new AttachmentExtension();
			// Photos and voice too: the receiver reads their Base64 from the body.
			messageSmack.setBody(msg.getContent());

			// TEXT only sets the body again. IMAGE and AUDIO attach the extension with the same
			// content, a type string and one of the image or audio flags set.
			switch (msg.getMessageType()) {
				case TEXT: {
					messageSmack.setBody(msg.getContent());
					break;
				}

				case IMAGE: {
					attachment.setBody(msg.getContent());
					attachment.setType("image");
					attachment.setImage(true);
					attachment.setAudio(false);
					messageSmack.addExtension(attachment);

					break;
				}

				case AUDIO: {
					attachment.setBody(msg.getContent());
					attachment.setType("audio");
					attachment.setImage(false);
					attachment.setAudio(true);
					messageSmack.addExtension(attachment);

					break;
				}
			}

			try {
				// Any exception here skips storing, so a failed send leaves no copy in the
				// conversation. Only the catch-all branch starts reconnect.
				conv.getChat().sendMessage(messageSmack);

				// Stored only after the send went through. The UI refresh is posted to the main
				// thread because this method may run on a worker or handler thread.
				conv.addMessage(msg);
				context.runOnUiThread(new Runnable() {
					public void run() {
						me.notifyChanged(me.getConversations().get(username));
						if(me.getChatTab() != null){
							me.getChatTab().getMessageAdapter().notifyDataSetChanged();
						}
					}
				});

				// The exact text "/Wizz " (with its trailing space) is the buzz command. It is
				// sent like text but plays no send sound.
				if(!msg.getContent().equals("/Wizz ")){
					SoundPlayer.play(context, R.raw.sound_send,false);
				}

				// Mirrored to the optional WizzChatManager after local storage, with the message
				// type passed along.
				if (chatManager != null) {
					chatManager.sendMessage(user, msg, msg.getMessageType());
				}

				return true;
			} catch (NotConnectedException e) {
				Log.e(TAG, e.toString());
			} catch (NullPointerException e) {
				Log.e(TAG, e.toString());
			} catch(Exception e) {
				Log.e(TAG, e.toString());
				reconnect();
			}
		} else if (msg != null && msg.getContent() != null) {
			// Kept as undelivered. A photo or voice file that could not be read has no content and
			// is not kept.
			msg.setSent(false);
			// Stored with sent=false; reSendMessage sets the flag when it later sends it.
			// reconnect acts only when a connection object already exists.
			conv.addMessage(msg);
			reconnect();
		}
		return false;
	}

	/**
	 * Runs on a new thread. An empty queue only shows a Toast, posted to the UI thread; otherwise
	 * each queued path is scheduled on handler and the queue is emptied.
	 */
	public void sendImage(final String username) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (imagesToTransfer.isEmpty()) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, context.getString(R.string.empty_image_transfer_list), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Every path gets the same 1000 ms delay, so all sends run about one second
                    // later, in queue order, on handler's looper thread, where Base64 encoding and
                    // sendMessage also run.
                    for (final String item : imagesToTransfer) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(item);
                                // A file deleted after it was queued is skipped without notice.
                                if (file.exists()) {
                                    String imageContent = Base64ConverterTools.convertFileToBase64(item, MessageType.IMAGE);
                                    // Outgoing media is marked read and keeps its local path
                                    // beside the Base64 content.
                                    MessageContent msg = new MessageContent(imageContent, true, MessageType.IMAGE);
                                    msg.setLocalContent(item);
                                    msg.setRead(true);
                                    sendMessage(username, msg);
                                }

                            }

                        }, 1000);
                    }

                    // Cleared right after scheduling. The posted runnables hold their own path
                    // strings, so the sends still happen, while listeners see a count of 0 at
                    // once.
                    clearImageTransferList();
                }
            }
        }).start();
    }

	/**
	 * Encodes the file and calls sendMessage on a new thread, so the caller is not held up by
	 * encoding. The message is marked read because it is outgoing.
	 */
	public void sendAudio(final String username, final String filePath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String audioContent = Base64ConverterTools.convertFileToBase64(filePath, MessageType.AUDIO);
                MessageContent msg = new MessageContent(audioContent, true, MessageType.AUDIO);
                msg.setLocalContent(filePath);
                msg.setRead(true);
                sendMessage(username, msg);
            }
        }).start();
	}

	/**
	 * Needs xConnection built by connect. Registers discovery features and parsers, enables the
	 * file transfer service for the connection and limits streams to in-band ones through
	 * IBB_ONLY, a static flag for the whole process. Each incoming request is accepted on its own
	 * thread.
	 */
	public void receiveImage() {
		configureProviderManager(xConnection);
		
		// Wait for incoming request
		FileTransferNegotiator.setServiceEnabled(xConnection, true);
		FileTransferNegotiator.IBB_ONLY = true;

		FileTransferManager manager = new FileTransferManager(xConnection);

		manager.addFileTransferListener(new FileTransferListener() {
			public void fileTransferRequest(final FileTransferRequest request) {
				// Accept it
				new Thread() {
					@Override
					public void run() {
						IncomingFileTransfer transfer = request.accept();

						Environment.getExternalStorageDirectory();// get the path to your SdCard

						// Only the last path component of the sender's name is kept, e.g.
						// a/b/pic.jpg becomes pic.jpg, and a null name becomes the text "null".
						// Empty, "." and ".." are rejected and cancel the transfer, so the file is
						// written straight into Api.PHOTO_PATH.
						String fileName = new File(String.valueOf(transfer.getFileName())).getName();
						if (fileName.length() == 0 || fileName.equals(".") || fileName.equals("..")) {
							Log.e(TAG, "Invalid incoming file name: " + transfer.getFileName());
							transfer.cancel();
							return;
						}

						File mypath = new File(
								Api.PHOTO_PATH + File.separator
										+ fileName);

						try {
							transfer.recieveFile(mypath);
							// Polls once a second and logs any error. The loop does not break on
							// error; it ends only when isDone reports true.
							while (!transfer.isDone()) {

								try {
									Thread.sleep(1000L);
								} catch (Exception e) {Log.e("",e.getMessage());}

								if (transfer.getStatus().equals(FileTransfer.Status.error)) {
									Log.e("ERROR!!! ", transfer.getError() + "");
								}
								
								if (transfer.getException() != null) {
									transfer.getException().printStackTrace();
								}
							}

						} catch (Exception e) {Log.e("",e.getMessage());}
					}
				}.start();
			}
		});
	}

	/**
	 * Blocks the calling thread until the transfer finishes, polling the status with no sleep. The
	 * target is the full JID from the roster presence, followed by a separator and jidRsourse.
	 */
	public void transferImage(String username, String filePath) {
		 FileTransferManager manager=new FileTransferManager(xConnection);
		 String fName = xConnection.getRoster().getPresence(username).getFrom();
		 OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(fName + File.separator + jidRsourse);
		 
	     manager.addFileTransferListener(new FileTransferListener() {

			@Override
			public void fileTransferRequest(FileTransferRequest fileTransferRequest) {
				Log.v("", "");
			}
		});

	    File file = new File(filePath);
	    try {
			configureProviderManager(xConnection);
			// The file is sent with the description "test_file". A SmackException is printed, and
			// the loop below still polls the transfer.
			transfer.sendFile(file,"test_file");
		}catch (SmackException e) {
			e.printStackTrace();
		}

	    while (!transfer.isDone()) {
			Log.d("status", transfer.getStatus().toString());
			Log.d("percent", new Long(transfer.getBytesSent()).toString());

	    	// An error status cancels the transfer. The checks below only print to stdout, and
	    	// "Success" is printed for every other status, including ones still in progress.
	    	if (transfer.getStatus() == FileTransfer.Status.error) {
				Log.e("percent", "Error " + new Long(transfer.getBytesSent()).toString() + " " + transfer.getError() + " " + transfer.getException());
				transfer.cancel();
			}

	        if(transfer.getStatus().equals(FileTransfer.Status.refused)) {
	            System.out.println("refused  "+transfer.getError());
	        } else if(transfer.getStatus().equals(FileTransfer.Status.error)) {
	            System.out.println(" error "+transfer.getError());
	        } else if(transfer.getStatus().equals(FileTransfer.Status.cancelled)) {
	            System.out.println(" cancelled  "+transfer.getError());
	        } else {
	            System.out.println("Success");
	        }
	    }
	}

	/**
	 * Acts only when connected; otherwise the message stays as it is. The content goes out as a
	 * plain body through Chat.sendMessage(String), so photos and voice travel without their
	 * attachment extension. A missing conversation or chat throws inside the try and is only
	 * logged.
	 */
	public void reSendMessage(final String user, final MessageContent msg) {
		final Conversation conv = me.getConversations().get(user);

		if (getConnected()) {
			try {
				conv.getChat().sendMessage(msg.getContent());
				msg.setSent(true);
				// The message is taken out and put back through addMessage once it is marked sent.
				conv.getMessages().remove(msg);
				conv.addMessage(msg);
				SoundPlayer.play(context, R.raw.sound_send,false);

			} catch (XMPPException e) {
				Log.e(TAG, e.toString());
			} catch (NotConnectedException e) {
				Log.e(TAG, e.toString());
				// Only NotConnectedException starts a new connect; every other failure is only
				// logged.
				connect(this.context);
			} catch(Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	
    /**
     * Adds discovery features to this connection and registers IQ parsers for bytestreams,
     * discovery and stream initiation. ProviderManager is static, so the parsers apply
     * process-wide, and calling this again registers the same providers again.
     */
    public void configureProviderManager(XMPPConnection xConnection) {
		ServiceDiscoveryManager sdm = ServiceDiscoveryManager
				.getInstanceFor(xConnection);

		sdm.addFeature("http://jabber.org/protocol/disco#info");
		sdm.addFeature("jabber:iq:privacy");
		sdm.addFeature("jabber.org/protocol/si");

		// add Bytestreams File Transfer
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/bytestreams",
				new BytestreamsProvider());
		// add discover items
		ProviderManager.addIQProvider("query",
				"http://jabber.org/protocol/disco#items",
				new DiscoverItemsProvider());
		// add discover info
		ProviderManager
				.addIQProvider("query", "http://jabber.org/protocol/disco#info",
						new DiscoverInfoProvider());

		ProviderManager.addIQProvider("si", "http://jabber.org/protocol/si",
				new StreamInitiationProvider());

	}

    /**
     * Returns false only when not connected. Otherwise it makes sure a stored conversation and an
     * outgoing chat exist and returns true, even when both already existed.
     */
    public boolean startConversation(String friendUsername) {  	
    	Log.d("CHAT_XMPP", "startConversation start: "+friendUsername);
    	
		if (!getConnected()) {
			Log.d(TAG,"startConversation function, connection is null");
			return false;
		}
		
		Conversation conv = me.getConversations().get(friendUsername);
		
		if(conv == null){
			Log.d(TAG,"NEW_CONVERSATION_CREATE"+friendUsername);
			conv = new Conversation(friendUsername);
			// Stored at once, so the chat screen opening it has its list.
			if (me.getTmpProfile() != null && friendUsername.equals(me.getTmpProfile().getUsername())) {
				conv.setUserProfile(me.getTmpProfile());
			}
			me.putToConversation(friendUsername,conv);
		}
		
		if(conv.getChat() == null){
			Log.d(TAG,"NEW_CONVERSATION_CREATE_CHAT"+friendUsername);
			ChatManager chatmanager = ChatManager.getInstanceFor(xConnection);
			// Addressed like sendMessage's recipient, with MyMessageListener bound to the bare
			// name for replies.
			Chat newChat = chatmanager.createChat(friendUsername+Me.getChatResource(), new MyMessageListener(friendUsername));
			conv.setChat(newChat);
		}
		
		Log.d("CHAT_XMPP", "startConversation end");		
		return true;
	}
	
	/**
	 * Does nothing unless a live connection exists. Runs on the default AsyncTask executor, and a
	 * NotConnectedException from disconnect starts connect again.
	 */
	public void disconnect() {
        if ((xConnection != null) && (xConnection.isConnected())) {
            AsyncTask disconnect = new AsyncTask() {
                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        xConnection.disconnect();
					} catch (NotConnectedException e) {
                    	Log.e(TAG, e.toString());
                        connect(context);
                    } catch(Exception e) {
                    	Log.d(TAG, e.toString());
                    }
                    return null;
                }
            };
            disconnect.execute();
        }
    }

	/**
	 * Sums getNbNotRead over all conversations, e.g. counts 3, 0 and 2 give 5. The name of each
	 * conversation with unread messages is logged.
	 */
	public Integer getNbMessageNotRead(){
		Iterator<Map.Entry<String, Conversation>> it = me.getConversations().entrySet().iterator();
		
		Integer nb = 0;

		while (it.hasNext()) {
			Map.Entry<String, Conversation> pairs = it.next();
			
			if(pairs.getValue().getNbNotRead() > 0){
				Log.d("UNREAD MSG", pairs.getKey());
			}
			
			nb += pairs.getValue().getNbNotRead();

		}
		
		return nb;
	}

	/**
	 * Serializes every conversation with toJSON into one JSON array under the key CONVERSATIONS.
	 * It commits at once on the calling thread, together with any other pending edits in the
	 * editor, and the array follows the map's iteration order.
	 */
	public void saveChatMessages(SharedPreferences.Editor e){
		JSONArray arr = new JSONArray();
		
		Iterator<Map.Entry<String, Conversation>> it = me.getConversations().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Conversation> pairs = it.next();
			
			arr.put(pairs.getValue().toJSON());
		}

		e.putString("CONVERSATIONS", arr.toString()).commit();
	}

	/**
	 * True only with a live connection and a roster entry for the name, which is passed to the
	 * roster as given.
	 */
	public boolean isExist(String userName){
		if (getConnected() && xConnection != null && xConnection.getRoster() != null && xConnection.getRoster().getEntry(userName) != null){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Sends a subscribed presence to the lowercased name first, approving the other side in
	 * advance, then creates the entry under one group. Only the presence uses the lowercased form.
	 * A NotConnectedException starts connect; other errors are logged.
	 */
	public void addRoster(String userName, String nickname, String group ){
		if (getConnected()) {
			try {
				String[] val = new String[1];
				val[0]=group;
				if (xConnection.isConnected()) {
					Presence response = new Presence(Type.subscribed);
					response.setTo(userName.toLowerCase());
					xConnection.sendPacket(response);

					Roster roster = xConnection.getRoster();
					
					roster.createEntry(userName, nickname, val);
				}
			} catch (XMPPException e) {
				Log.e(TAG, e.toString());
			} catch (NotConnectedException e) {
				Log.e(TAG, e.toString());
				connect(this.context);
			} catch (NotLoggedInException e) {
				Log.e(TAG, e.toString());
			} catch (NoResponseException e) {
				Log.e(TAG, e.toString());
			} catch(Exception e) {
				Log.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Needs a stored conversation. Marks it with setState(true), then sends the chat state over
	 * its chat through chatStateManager; errors are only logged.
	 */
	public void setState(ChatState state,String friendsUserName){
		if (!getConnected()){
			Log.d(TAG,"cant send composing state, not connected to server");
		} else {
			Conversation conv = me.getConversations().get(friendsUserName);
			
			if(conv != null){
				// The flag is set even when chatStateManager or the chat is missing and nothing is
				// sent.
				conv.setState(true);
	
				if(chatStateManager == null) {
					Log.d(TAG,"chatStateManager is null");
				} else {
					if (conv != null) {		
						try {
							Chat chat = conv.getChat();
							
							if(chat != null && state != null){	
								chatStateManager.setCurrentState(state, chat);
							}
						} catch(Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				}
			}
		}
	}

	public void setContext(MainActivity context) {
		this.context = context;
	}

	/**
	 * While the activity is hidden, posts a notification that opens MainActivity on this sender's
	 * chat. While it is visible, only buzzes for a Wizz or plays the receive sound.
	 */
	private void sendChatNotification(String senderUsername, String message){	
		if (context != null && !context.isVisible()) {
			
			NotificationCompat.Builder mBuilder =   new NotificationCompat.Builder(context);    
		    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		    Intent resultIntent = new Intent(context, MainActivity.class);
		    resultIntent.putExtra("MessageContent", true);
		    resultIntent.putExtra("username", senderUsername);
		    me.setLoadChat(true);

		    // CLEAR_TOP with SINGLE_TOP brings back a running MainActivity instead of stacking a
		    // new one, and hands it the extras.
		    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		    PendingIntent pi = PendingIntent.getActivity(context, 0, resultIntent, 0);
		    
		    String msg = null;
		    
		    if(message.equals("/Wizz ")){
		    	msg = senderUsername + ": Wizz!";
		    	Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		        // The pattern alternates off and on times in ms: wait 300, buzz 300, pause 300,
		        // buzz 1000; -1 plays it once.
		        long[] pattern = {300,300,300,1000};
				v.vibrate(pattern, -1);

				// The notification itself gets no vibration, since the device has already vibrated
				// above.
				mBuilder.setVibrate(null);
			}else{
				msg = context.getResources().getString(R.string.you_receive_message)+" "+senderUsername+": "+message;
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
			}
		    
		    mBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(senderUsername).setContentText(msg).setAutoCancel(true);
		    mBuilder.setContentIntent(pi);

		    // The fixed id 1 makes each new message replace the previous notification rather than
		    // add another.
		    mNotificationManager.notify(1, mBuilder.build());

		}else {
			if(context != null) {
				if(message.equals("/Wizz ")) {
		    		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
					long[] pattern = {300,300,300,1000};
					v.vibrate(pattern, -1);
				}else{
					SoundPlayer.play(context, R.raw.sound_receive,true);
				}
			}
		}
	}

	/**
	 * Acts only when a connection object exists and is down. It reuses that connection and its
	 * configuration rather than building a new one. Me is marked connected and told to refresh
	 * only when connect returns without throwing.
	 */
	public void reconnect() {
		if ((xConnection!=null) && (!xConnection.isConnected())) {
			AsyncTask asyncTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					try {
						xConnection.connect();
						me.setConnected(true);
						me.setNeedRefreshConversation(true);
					} catch (XMPPException xe) {
						Log.e(TAG, "reconnect");
						Log.e(TAG, xe.toString());
					} catch (IllegalStateException ie) {
						Log.e(TAG, ie.toString());
					} catch (IllegalThreadStateException ie) {
						Log.e(TAG, ie.toString());
					} catch (IOException e) {
						Log.e(TAG, e.toString());
					} catch (SmackException e) {
						Log.e(TAG, e.toString());
					} catch(NullPointerException e) {
						Log.e(TAG, e.toString());
					} catch(Exception e) {
						Log.e(TAG, e.toString());
					}
					return null;
				}
			};

			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
			else
				asyncTask.execute((Void[])null);
		}
	}
	
	public boolean isConnected(String userName){
		boolean isconnect = false;
		if (getConnected()) {
			Integer response = 0;
			
			try {
				roster = xConnection.getRoster();
				// The roster is asked about userName plus the chat resource, the same suffix
				// sendMessage uses for the recipient.
				Presence friendsPresence = roster.getPresence(userName+Me.getChatResource());
				
				Mode userMode = friendsPresence.getMode();
				
				// dnd gives 3, away or xa gives 2, any other available presence gives 1, and
				// everything else gives 0. Every nonzero code means true, so busy or away contacts
				// count as connected. A null presence throws, is caught, and yields false.
				if(userMode == Mode.dnd){
					response = 3;
				}else if(userMode == Mode.away || userMode == Mode.xa){
					response = 2;
				}else if(friendsPresence.isAvailable()){
					response = 1;
				}

			} catch (NullPointerException e) {Log.e(TAG, e.toString());
			} catch(Exception e) {Log.d(TAG, e.toString());}
			
			if(response != 0){
				isconnect = true;
			}else{
				isconnect = false;
			}
		}
		
		return isconnect;
	}

    public void addImageToTransferList(Uri urlPath) {
        imagesToTransfer.add(urlPath.getPath());
        sendOnImageToTransferListChangedCallback();
    }

    /**
     * Removes only the first equal path. An unknown path leaves the list as it is but still
     * notifies the listener.
     */
    public void removeImageFromTransferList(String urlPath) {
        imagesToTransfer.remove(urlPath);
        sendOnImageToTransferListChangedCallback();
    }

    /**
     * EventBus subscribers get OnImageTransferListIsClear before the count listener gets 0.
     */
    public void clearImageTransferList() {
        imagesToTransfer.clear();
        EventBus.getDefault().post(new OnImageTransferListIsClear());
        sendOnImageToTransferListChangedCallback();
    }

    private void sendOnImageToTransferListChangedCallback() {
        if (onImageToTransferListChanged != null) {
            onImageToTransferListChanged.onPhotoCountChanged(imagesToTransfer.size());
        }
    }

    public void setOnImageToTransferListChanged(OnImageToTransferListChanged onImageToTransferListChanged) {
        this.onImageToTransferListChanged = onImageToTransferListChanged;
    }

    /**
     * Returns the field itself, so changes made through it skip the count callback.
     */
    public List<String> getImagesToTransfer() {
        return imagesToTransfer;
    }

    public boolean isImageTransferListEmpty() {
        return imagesToTransfer.isEmpty();
    }

    public boolean isGettingImageFromCamera() {
        return isGettingImageFromCamera;
    }

    public void setGettingImageFromCamera(boolean isGettingImageFromCamera) {
        this.isGettingImageFromCamera = isGettingImageFromCamera;
    }
    
    /**
     * Receives only Presence packets, through the filter set in connect. For a stored conversation
     * it sets the profile's online flag and the conversation's boolean state; other senders are
     * ignored. Unlike presenceChanged, it does not call notifyChanged.
     */
    private class MyPacketListener implements PacketListener {
    	@Override
		public void processPacket(Packet packet){
			// Same key as in presenceChanged: the JID part before '@', e.g. u42@host/Smack gives
			// u42.
			String name = packet.getFrom().substring(0,packet.getFrom().indexOf('@'));
			
			if(me.getConversations().get(name) != null) {
				Log.d(TAG, "PACKET:" + name + " " + packet.toString());
				
				me.getConversations().get(name).getUserProfile().setConnected(((Presence) packet).isAvailable());
				me.getConversations().get(name).setState(((Presence) packet).isAvailable());
			}
		}
    }

	/**
	 * Bound to one bare username. It receives both the message bodies and the chat states of that
	 * chat.
	 */
	private class MyMessageListener implements MessageListener, ChatStateListener {
		private String name;
		
		public MyMessageListener(String name){
			this.name = name;
		}
		
		public void processMessage(Chat chat, Message msg) {

            MessageType messageType = MessageType.TEXT;

			// Users on the zap list are muted: their messages are dropped and only logged.
			// Messages with a null or empty body are dropped too.
			if(me.getZapList().contains(name)){
				Log.d(TAG,"RECEIVE_MESSAGE_ZAP");
			}else  if (msg.getBody() != null && msg.getBody().length() != 0) {

					// The last image or audio extension in the list decides the type, e.g. an
					// image element followed by an audio element gives AUDIO; with neither, the
					// type stays TEXT.
					for (PacketExtension e : (List<PacketExtension>)msg.getExtensions()) {
						if (e.getElementName().equals("image")) {
							messageType = MessageType.IMAGE;
						}

						if(e.getElementName().equals("audio")) {
							messageType = MessageType.AUDIO;
						}
					}

					switch(messageType) {
						case TEXT: {
							MessageContent messageContent = new MessageContent(msg.getBody(), false, MessageType.TEXT);
							
							handleIncomingMessage(name, messageContent);
							// Only text messages raise a notification or sound; photos and voice
							// are stored silently.
							sendChatNotification(name, msg.getBody());

							EventBus.getDefault().post(new OnConversationUpdateEvent());
							break;
						}

						case IMAGE: {
							MessageContent messageContent = new MessageContent(msg.getBody(), false, MessageType.IMAGE);

							final MessageContent finalMessageImage = messageContent;
							// The body holds the Base64 data. It is written to a file first, and
							// the message is stored only once the file is saved, so a failed save
							// drops it without a trace.
							Base64ConverterTools.base64ToFile(name, messageContent, new OnFileSavedCallback() {
								@Override
								public void onFileSaved(String savedImagePath) {
									handleIncomingMessage(name, finalMessageImage);

									EventBus.getDefault().post(new OnConversationUpdateEvent());
								}

								@Override
								public void onFail() {

								}
							});

							break;
						}

						case AUDIO: {
							MessageContent messageContent = new MessageContent(msg.getBody(), false, MessageType.AUDIO);

							final MessageContent finalMessageAudio = messageContent;
							Base64ConverterTools.base64ToFile(name, messageContent, new OnFileSavedCallback() {
								@Override
								public void onFileSaved(String savedFilePath) {
									handleIncomingMessage(name, finalMessageAudio);

									EventBus.getDefault().post(new OnConversationUpdateEvent());
								}

								@Override
								public void onFail() {

								}
							});

							break;
						}
					}
			}
		}
		
		@Override
		public void stateChanged(Chat chat, ChatState state) {

			if(!me.getZapList().contains(name)){
				// Muted users' states are ignored. Everyone else needs a conversation stored under
				// name; otherwise get returns null and the call throws.
				me.getConversations().get(name).setState(state);
			}
		}
	}
}
