/*
 * Shows the device's images in a three-column grid, read once from GalleryManager each time the
 * view is created. While resumed it listens on the default EventBus. An event saying the image
 * transfer list was cleared unselects every item in the grid.
 */
package com.dalnoria.social.wizzluck.gallery;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.chat.AttachedPanelManager;
import com.dalnoria.social.wizzluck.events.OnImageTransferListIsClear;
import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * The chat's gallery panel: a grid of the device's images to pick for sending. Selections are
 * cleared when ChatXmppSmack empties its transfer list.
 */
public class GalleryFragment extends RoboFragment {

    /**
     * Images per grid row.
     */
    private static final int COLUMNS = 3;

    @Inject
    GalleryManager galleryManager;
    @Inject
    AttachedPanelManager attachedPanelManager;

    @InjectView(R.id.grid_view)
    RecyclerView gridView;

    private GalleryAdapter galleryAdapter;
    private EventBus eventBus = EventBus.getDefault();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        galleryAdapter = new GalleryAdapter(getActivity(), new ArrayList<CustomGalleryItem>());
        gridView.setAdapter(galleryAdapter);
        // The MediaStore query runs on the main thread each time the view is created, so the grid
        // shows the images present at that moment.
        galleryAdapter.addAll(galleryManager.getGalleryPhotos());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume without a stop in between is already registered; registering again would make
        // EventBus throw.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering in onStop means clear events sent while the fragment is stopped are
        // missed, and its selections are not reset by them.
        eventBus.unregister(this);
    }

    /**
     * May be posted from a background thread, so the grid is redrawn on the UI thread.
     */
    public void onEvent(OnImageTransferListIsClear event) {
        // Posting through the view needs no reference to the activity.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                galleryAdapter.unselectAll();
            }
        });
    }
}
