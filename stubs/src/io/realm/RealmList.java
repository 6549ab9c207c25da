// Stand-in for Realm Java's io.realm.RealmList (Realm is not served by any registry): a to-many
// field of a stored model; a plain list that the in-memory Realm copies with its owner.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmList() {
    }
}
