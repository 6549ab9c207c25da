/*
 * Keeps one shared Realm setup for the app and wraps the local cache of chat requests,
 * conversations, notifications, nearby profiles and daily-luck profiles. initializeRealmConfig
 * must run before any other call, because every method opens its Realm through the default
 * configuration it installs. Each table has three kinds of method: a clear that deletes all rows
 * of that class in a transaction on the calling thread, an addOrUpdate that writes a list in a
 * background transaction and returns at once, and a getAll query. Clears finish before they return
 * and writes do not, so a clear followed by an add, as in fillNotificationsTable, leaves only the
 * new rows.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.os.Handler;

import com.dalnoria.social.wizzluck.model.realm.DailyLuckUserProfile;
import com.dalnoria.social.wizzluck.model.realm.NearByUserProfile;
import com.dalnoria.social.wizzluck.model.realm.ReceivedChatRequest;
import com.dalnoria.social.wizzluck.model.realm.SentChatRequest;
import com.dalnoria.social.wizzluck.model.realm.conversation.RealmConversation;
import com.dalnoria.social.wizzluck.model.realm.conversation.RealmUrlFileName;
import com.dalnoria.social.wizzluck.model.responses.NotificationsModel;
import com.dalnoria.social.wizzluck.model.responses.NotificationsModelJSON;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class RealmManager {

    /**
     * Volatile so that a thread seeing a non-null instance in getInstance also sees a fully built
     * object.
     */
    private static volatile RealmManager instance = null;

    private Handler mHandler;

    private RealmConfiguration realmConfiguration;

    private RealmManager() {

    }

    public void initializeRealmConfig(Context appContext) {
        // Only the first call builds a configuration; later calls keep it and only rebind the
        // handler to the main looper.
        if (realmConfiguration == null) {
            // When the stored schema no longer matches the model classes, Realm deletes the
            // database file instead of migrating it, so all cached rows are lost.
            setRealmConfiguration(new RealmConfiguration.Builder(appContext)
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
        mHandler = new Handler(appContext.getMainLooper());
    }

    private void setRealmConfiguration(RealmConfiguration realmConfiguration) {
        this.realmConfiguration = realmConfiguration;
        Realm.setDefaultConfiguration(realmConfiguration);
    }

    public Realm getRealm() {
        // Each call asks Realm for an instance on the current thread using the default
        // configuration, so initializeRealmConfig must have run first.
        return Realm.getDefaultInstance();
    }

    /**
     * Runs six separate transactions in turn; if one throws, the tables cleared before it stay
     * empty and the rest keep their rows.
     */
    public void clearAllData() {
        clearRealmConversationTable();
        clearNotificationsTable();
        clearSentChatRequestTable();
        clearDailyLuckTable();
        clearNearByTable();
        clearReceivedChatRequestTable();
    }

    public void clearReceivedChatRequestTable() {
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(ReceivedChatRequest.class);
            }
        });
    }

    public void addOrUpdateReceivedChatRequest(final List<ReceivedChatRequest> requestList) {
        // The transaction runs on a Realm background thread after this method returns and reads
        // requestList there, so the caller must not change the list afterwards; an empty list
        // commits an empty transaction.
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (ReceivedChatRequest profile : requestList) {
                    // insertOrUpdate replaces a row whose primary key already exists, so a request
                    // stored before is overwritten rather than doubled, as long as the class
                    // declares a primary key.
                    realm.insertOrUpdate(profile);
                }
            }
        });
    }

    public RealmResults<ReceivedChatRequest> getAllReceivedChatRequestProfiles() {
        // The results are live: on a looper thread they pick up rows written later by the async
        // transactions, and they are tied to the thread that called this.
        return getRealm().where(ReceivedChatRequest.class).findAll();
    }

    public void clearSentChatRequestTable() {
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(SentChatRequest.class);
            }
        });
    }

    public void addOrUpdateSentChatRequest(final List<SentChatRequest> requestList) {
        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (SentChatRequest profile : requestList) {
                    realm.insertOrUpdate(profile);
                }
            }
        });
    }

    public RealmResults<SentChatRequest> getAllSentChatRequestProfiles() {
        return getRealm().where(SentChatRequest.class).findAll();
    }

    public void clearRealmConversationTable() {
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(RealmConversation.class);
            }
        });
    }

    public void addOrUpdateRealmConversation(final List<RealmConversation> conversationList) {
        try {
            getRealm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    for (RealmConversation profile : conversationList) {
                        realm.insertOrUpdate(profile);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // Reached when the background executor refuses the task; the conversations are then
            // not written and the caller is not told. The other addOrUpdate methods let that
            // exception reach their caller.
            e.printStackTrace();
        }
    }

    public RealmResults<RealmConversation> getAllRealmConversations() {

        return getRealm().where(RealmConversation.class).findAll();
    }

    public RealmResults<RealmUrlFileName> getAllRealmUrlFileNames() {

        return getRealm().where(RealmUrlFileName.class).findAll();
    }

    public void clearNotificationsTable() {
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(NotificationsModel.class);
            }
        });
    }

    public void addOrUpdateNotifications(final List<NotificationsModel> profileList) {

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (NotificationsModel profile : profileList) {
                    realm.insertOrUpdate(profile);
                }
            }
        });
    }


    public RealmResults<NotificationsModel> getAllNotifications() {
        return getRealm().where(NotificationsModel.class).findAll();
    }

    public void fillNotificationsTable(NotificationsModelJSON response) {

        List<NotificationsModel> list = response.getNotifications();

        // A response with no notification list leaves the stored notifications as they are, while
        // an empty list empties the table.
        if (list != null) {
            // The synchronous clear finishes before the asynchronous insert is queued, so this
            // clear never wipes the rows being inserted.
            clearNotificationsTable();
            addOrUpdateNotifications(list);
        }
    }

    public void clearNearByTable() {
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(NearByUserProfile.class);
            }
        });
    }

    public void addOrUpdateNearByUserProfile(final List<NearByUserProfile> profileList) {

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (NearByUserProfile profile : profileList) {
                    realm.insertOrUpdate(profile);
                }
            }
        });
    }


    public RealmResults<NearByUserProfile> getAllNearByUserProfiles() {
        return getRealm().where(NearByUserProfile.class).findAll();
    }

    public void clearDailyLuckTable() {
        getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(DailyLuckUserProfile.class);
            }
        });
    }

    public void addOrUpdateDailyLuckUserProfile(final List<DailyLuckUserProfile> profileList) {

        getRealm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (DailyLuckUserProfile profile : profileList) {
                    realm.insertOrUpdate(profile);
                }
            }
        });

    }

    public RealmResults<DailyLuckUserProfile> getAllDailyLuckUserProfiles() {
        return getRealm().where(DailyLuckUserProfile.class).findAll();
    }

    public static RealmManager getInstance() {

        // Reads the volatile field once on the fast path; the second check inside the lock stops
        // two threads that both saw null from creating two instances.
        RealmManager localInstance = instance;
        if (localInstance == null) {
            synchronized (RealmManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new RealmManager();
                }
            }
        }
        return localInstance;
    }

}
