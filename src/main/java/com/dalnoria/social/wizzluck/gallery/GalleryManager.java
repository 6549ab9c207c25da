/*
 * Builds a list of gallery items from the external image MediaStore, keeping only each image's
 * file path. The query runs synchronously on the caller's thread.
 */
package com.dalnoria.social.wizzluck.gallery;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.inject.Inject;

import java.util.ArrayList;

/**
 * Reads the device's images from the MediaStore, newest first.
 */
public class GalleryManager {

    private Context context;

    @Inject
    public GalleryManager(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when the MediaStore gives no cursor.
     */
    public ArrayList<CustomGalleryItem> getGalleryPhotos() {
        ArrayList<CustomGalleryItem> galleryList = new ArrayList<>();
        // Only the DATA column, the file path, is read.
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                CustomGalleryItem item = new CustomGalleryItem();
                // Each row yields one item that holds a file path rather than a content URI.
                item.setSdCardPath(cursor.getString(dataColumn));
                galleryList.add(item);
            }
            // Closing releases the cursor once every row has been read.
            cursor.close();
        }
        return galleryList;
    }
}
