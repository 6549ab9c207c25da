/*
 * Shows images from storage in a RecyclerView and lets the user mark up to five of them for
 * sending. Tapping an image toggles its selected flag and adds or removes its file Uri in the
 * ChatXmppSmack transfer list. It then rebinds every item so the check indicators match the flags.
 * addAll swaps in a new set of items, keeping only those whose files exist.
 */
package com.dalnoria.social.wizzluck.gallery;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.WLApplication;
import com.dalnoria.social.wizzluck.data.ChatXmppSmack;
import com.dalnoria.social.wizzluck.utils.Tools;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Compared with the size of the shared transfer list, not with the number of items selected in
     * this adapter.
     */
    private static final int MAX_SELECTED_COUNT = 5;

    private List<CustomGalleryItem> list = new ArrayList<>();

    private ChatXmppSmack chatXmppSmack = ChatXmppSmack.getInstance();

    private Context context;

    /**
     * Copies the given items into its own list; Fresco is initialized here because the rows use
     * SimpleDraweeView.
     */
    public GalleryAdapter(Context context, List<CustomGalleryItem> list){
        this.context = context;
        this.list.clear();
        this.list.addAll(list);

        Fresco.initialize(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_layout, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final CustomGalleryItem item = list.get(position);
        // Prefixing file: turns the stored path into a file Uri. The same Uri is queued on select,
        // and its path is used for removal.
        final Uri path = Uri.parse("file:" + item.getSdCardPath());

        holder.photo.setImageURI(path);

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With five images already queued, tapping an unselected image does nothing.
                // Tapping a selected one still deselects it and removes it from the queue.
                boolean isSelectedItem = item.isSelected();

                // Deselecting is always allowed; selecting only while under the limit
                if (isSelectedItem || (chatXmppSmack.getImagesToTransfer().size() < MAX_SELECTED_COUNT)) {
                    item.setSelected(!isSelectedItem);

                    if (item.isSelected()) {
                        chatXmppSmack.addImageToTransferList(path);
                        Tools.vibrate(context);
                    } else {
                        chatXmppSmack.removeImageFromTransferList(path.getPath());
                    }

                    // Rebinding all rows refreshes every check indicator.
                    notifyDataSetChanged();
                }
            }
        });

        if (item.isSelected()) {
            holder.checkedItemIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.checkedItemIndicator.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Rebuilds the list from the argument, skipping items whose file is missing. An exception,
     * such as one from a null path, stops the loop and is only logged, so items added before it
     * stay. Observers are notified either way.
     */
    public void addAll(ArrayList<CustomGalleryItem> list){
        try {
            this.list.clear();

            File file;

            for (CustomGalleryItem bucket : list) {
                file = new File(bucket.getSdCardPath());

                if (file.exists()) {
                    this.list.add(bucket);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Clears only the flags on the items; the transfer list in ChatXmppSmack is not changed here.
     */
    public void unselectAll() {

        for (CustomGalleryItem item : list) {

            item.setSelected(false);

        }

        notifyDataSetChanged();

    }

    /**
     * Sets the height to 1.25 times the per-column width; a 1080-pixel-wide screen with 3 columns
     * gives 1080 / 3 * 1.25 = 450 pixels.
     */
    private void createSquareForm(View view, int columnsQuantity) {
        DisplayMetrics dm = WLApplication.getInstance().getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) ((float) dm.widthPixels / (float) columnsQuantity * 1.25f));
        view.setLayoutParams(lp);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView photo;
        public ImageView checkedItemIndicator;
        public View root;


        public ViewHolder(View v) {
            super(v);
            this.photo = (SimpleDraweeView) v.findViewById(R.id.image_item);
            this.checkedItemIndicator = (ImageView) v.findViewById(R.id.checked_item_icon);
            this.root = v;
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it do not notify observers until a
     * notify call runs.
     */
    public List<CustomGalleryItem> getList(){
        return list;
    }
}
