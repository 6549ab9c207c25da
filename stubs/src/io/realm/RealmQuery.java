// Stand-in for Realm Java's io.realm.RealmQuery (Realm is not served by any registry): a query
// over one class of the in-memory Realm; the app only asks it for all rows.
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm.rows(clazz));
    }
}
