// Stand-in for Realm Java 1.x's io.realm.Realm (Realm is not served by any registry): an
// in-memory object store with one table per model class, kept per RealmConfiguration path for
// the life of the process. Writes happen inside transactions; a transaction that throws is rolled
// back. insertOrUpdate stores a copy of the object (fields that are static, transient or @Ignore
// are left out, as Realm leaves them out) and of the RealmObjects and RealmLists it holds, each in
// its own class table. No model class marks a @PrimaryKey, so every insert adds a row.
// executeTransactionAsync runs the transaction later on the main looper.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<RealmObject>> tables;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Map<Class<?>, List<RealmObject>> store = STORES.get(configuration.path);
            if (store == null) {
                store = new HashMap<>();
                STORES.put(configuration.path, store);
            }
            tables = store;
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        return new Realm(defaultConfiguration);
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            Map<Class<?>, List<RealmObject>> before = new HashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                before.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                tables.clear();
                tables.putAll(before);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    public void executeTransactionAsync(final Transaction transaction) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Realm(configuration).executeTransaction(transaction);
            }
        });
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        tables.remove(clazz);
    }

    public void insertOrUpdate(RealmObject object) {
        checkInTransaction();
        copy(object, new IdentityHashMap<Object, Object>());
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> rows(Class<E> clazz) {
        synchronized (tables) {
            List<RealmObject> table = tables.get(clazz);
            return table == null ? new ArrayList<E>() : new ArrayList<>((List<E>) (List<?>) table);
        }
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** Copies a stored value: RealmObjects and RealmLists deeply, anything else as it is. */
    @SuppressWarnings("unchecked")
    private Object copyValue(Object value, Map<Object, Object> copies) {
        if (value instanceof RealmObject) {
            return copy((RealmObject) value, copies);
        }
        if (value instanceof RealmList) {
            RealmList<RealmObject> list = new RealmList<>();
            for (RealmObject item : (RealmList<RealmObject>) value) {
                list.add(item == null ? null : copy(item, copies));
            }
            return list;
        }
        return value;
    }

    private RealmObject copy(RealmObject object, Map<Object, Object> copies) {
        RealmObject done = (RealmObject) copies.get(object);
        if (done != null) {
            return done;
        }
        try {
            Constructor<? extends RealmObject> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            RealmObject row = constructor.newInstance();
            copies.put(object, row);
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(row, copyValue(field.get(object), copies));
                }
            }
            List<RealmObject> table = tables.get(object.getClass());
            if (table == null) {
                table = new ArrayList<>();
                tables.put(object.getClass(), table);
            }
            table.add(row);
            return row;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
    }
}
