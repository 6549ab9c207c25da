package com.dalnoria.social.wizzluck.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalnoria.social.wizzluck.managers.FontsManager;

/**
 * Button whose font is chosen in the layout through the WLTextView styleable.
 */
public class WLButton extends Button {

    public WLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        new FontsManager(context).setupTypeface(attrs, this);
    }
}
