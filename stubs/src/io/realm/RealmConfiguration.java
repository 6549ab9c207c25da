// Stand-in for Realm Java's io.realm.RealmConfiguration (Realm is not served by any registry):
// names the Realm "file" (files dir + default.realm). The in-memory Realm keeps one store per
// such path, so configurations for the same path share their data, as they would share a file.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    public static class Builder {

        private final File folder;

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        /** The in-memory store has no schema on disk, so there is never a migration to delete. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, "default.realm").getAbsolutePath());
        }
    }
}
