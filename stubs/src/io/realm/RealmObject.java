// Stand-in for Realm Java's io.realm.RealmObject (Realm is not served by any registry): the base
// class of the models the in-memory Realm stores; the app calls none of its members.
package io.realm;

public abstract class RealmObject {
}
