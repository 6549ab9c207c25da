package com.dalnoria.social.wizzluck.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.managers.FontsManager;

/**
 * TextView whose font is chosen in the layout through the WLTextView styleable.
 */
public class WLTextView extends TextView {

    public WLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new FontsManager(context).setupTypeface(attrs, this);
    }
}
