/*
 * Holds one gallery image for selection: the file path used to load and check it, a separate path
 * for adapter use, and a selected flag that GalleryAdapter toggles and clears.
 */
package com.dalnoria.social.wizzluck.gallery;

public class CustomGalleryItem {

    /**
     * Starts false, so new items show no check indicator.
     */
    private boolean mIsSelected = false;
    private String mSdCardPath;

    private String pathToUseInAdapter;

    public CustomGalleryItem(){
        super();
    }


    public String getPathToUseInAdapter() {
        return pathToUseInAdapter;
    }

    public void setPathToUseInAdapter(String pathToUseInAdapter) {
        this.pathToUseInAdapter = pathToUseInAdapter;
    }

    public String getSdCardPath() {
        return mSdCardPath;
    }
    public void setSdCardPath(String sdCardPath) {
        mSdCardPath = sdCardPath;
    }

    public boolean isSelected() {
        return mIsSelected;
    }
    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

}
