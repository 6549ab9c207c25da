/*
 * Stores a URL together with a file name as a Realm object; the two-argument constructor sets both
 * values, and they are only read afterwards.
 */
package com.dalnoria.social.wizzluck.model.realm.conversation;

import io.realm.RealmObject;

public class RealmUrlFileName extends RealmObject {

    private String url;

    private String fileName;

    public RealmUrlFileName() {

    }

    public RealmUrlFileName(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }
}
