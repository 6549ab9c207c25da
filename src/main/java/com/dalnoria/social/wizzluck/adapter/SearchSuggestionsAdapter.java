package com.dalnoria.social.wizzluck.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.utils.CircleTransformationGlide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows search suggestions from a cursor, one row per record: pseudo and location as text, and the
 * avatar link loaded by Glide as a circle. newView only inflates a row and bindView fills it. The
 * three fields hold the views of whichever row was handled last.
 */
public class SearchSuggestionsAdapter extends CursorAdapter {

    private ImageView userPicture;
    private TextView userPseudo, userLocation;

    public SearchSuggestionsAdapter(Context context, Cursor cursor) {
        // The false flag turns off automatic requery of the cursor when its content changes.
        super(context, cursor, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Bind into the row being populated, which may be a recycled one
        userPicture = (ImageView) view.findViewById(R.id.user_picture);
        userPseudo = (TextView) view.findViewById(R.id.user_pseudo);
        userLocation = (TextView) view.findViewById(R.id.user_location);
        // Each column is found by name; getColumnIndexOrThrow throws IllegalArgumentException when
        // the cursor lacks pseudo, location or avatar.
        userPseudo.setText(cursor.getString(cursor.getColumnIndexOrThrow("pseudo")));
        userLocation.setText(cursor.getString(cursor.getColumnIndexOrThrow("location")));
        String  link = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
        Glide.with(context)
                .load(link)
                .transform(new CircleTransformationGlide(context)).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(userPicture);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout params; the list attaches the row itself.
        final View view = inflater.inflate(R.layout.row_suggestion, parent, false);
        userPicture = (ImageView) view.findViewById(R.id.user_picture);
        userPseudo = (TextView) view.findViewById(R.id.user_pseudo);
        userLocation = (TextView) view.findViewById(R.id.user_location);
        return view;
    }

}
