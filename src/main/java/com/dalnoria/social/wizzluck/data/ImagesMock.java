/*
 * Fills a caller's list with five fixed image URL strings for use as sample data.
 */
package com.dalnoria.social.wizzluck.data;

import java.util.List;

public class ImagesMock {

    public static List<String> mockData(List<String> imageCollection){
        // A null list comes back as null; otherwise the five strings are appended after any
        // existing entries, so repeat calls add duplicates and the list must accept add.
        if(imageCollection != null){
            imageCollection.add("http://previews.123rf.com/images/kho/kho1109/kho110900293/10640955-Profil-femme-jeune-beaut-adolescent-isol-sur-fond-blanc-Banque-d'images.jpg");
            imageCollection.add("http://previews.123rf.com/images/kho/kho1309/kho130900100/21895248-Beaut-portrait-de-jeune-mul-tre-femme-de-mode-fra-che-de-profil-tonique-Banque-d'images.jpg");
            imageCollection.add("http://guzelresimler.info/data/media/157/profil-resimleri_35_20120519061929.jpg");
            imageCollection.add("http://orig13.deviantart.net/2207/f/2011/108/0/6/profil_by_artist-d3eb2ss.jpg");
            imageCollection.add("http://www.photos.example/tst/unused/slides/profil.jpg");
        }
        return imageCollection;
    }

}
