/*
 * Loads TrueType fonts from the app's assets and applies them to TextViews, either directly or
 * from the wlFont XML attribute. Loaded fonts go into one static cache shared by every instance,
 * so each asset is read once per process. A font that fails to load is not cached and is tried
 * again on the next call.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;

import java.util.Hashtable;

public class FontsManager {
    public static final String TAG = "FontsManager";
    /**
     * Keyed by the bare font name and filled under its own lock in getFont.
     */
    private static final Hashtable<String, Typeface> fontsCache = new Hashtable<>();
    private Context context;

    public FontsManager(Context context) {
        this.context = context;
    }

    public Typeface getFont(String name) {
        synchronized (fontsCache) {
            // The check and the put happen under one lock, so two threads never load the same font
            // at once.
            if (!fontsCache.containsKey(name)) {
                String path = "fonts/" + name;

                try {
                    // Name "X" resolves to fonts/X.ttf in assets; a missing file throws here and
                    // makes getFont return null.
                    Typeface t = Typeface.createFromAsset(context.getAssets(), path + ".ttf");
                    fontsCache.put(name, t);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return fontsCache.get(name);
        }
    }


    public void setupTypeface(AttributeSet attrs, TextView textView) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WLTextView);
            // Reads wlFont. -1 when the attribute is absent matches no case, so the view keeps its
            // current font.
            int typeFace = typedArray.getInt(R.styleable.WLTextView_wlFont, -1);

            try {
                switch (typeFace) {

                    case 0:
                        setupFontMyriadProRegular(textView);
                        break;
                    case 1:
                        setupFontDinbeckRegular(textView);
                        break;
                    case 2:
                        setupFontMyriadProSemibold(textView);
                        break;
                }
            } finally {
                // Recycled in finally, so the TypedArray is returned even if setting the font
                // throws.
                typedArray.recycle();
            }
        }
    }


    public void setupFontMyriadProRegular(TextView targetView) {
        // A null view is ignored; if the asset fails to load, the null font is passed on to the
        // view.
        if (targetView != null) {
            Typeface targetTypeFace = getFont("MyriadPro-Regular");
            targetView.setTypeface(targetTypeFace);
        }
    }

    public void setupFontDinbeckRegular(TextView targetView) {
        if (targetView != null) {
            Typeface targetTypeFace = getFont("dinbeck-regular");
            targetView.setTypeface(targetTypeFace);
        }
    }

    public void setupFontMyriadProSemibold(TextView targetView) {
        if (targetView != null) {
            Typeface targetTypeFace = getFont("MyriadPro-Semibold");
            targetView.setTypeface(targetTypeFace);
        }
    }
}
