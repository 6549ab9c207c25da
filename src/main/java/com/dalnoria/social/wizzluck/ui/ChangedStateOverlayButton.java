/*
 * TextView that shows either a chat action or a like action, chosen from the signed-in user's own
 * profile in Me. isLikeButton reports which one setIsLikeButton last picked.
 */
package com.dalnoria.social.wizzluck.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;

public class ChangedStateOverlayButton extends TextView {
    private boolean likeAsAction;
    public ChangedStateOverlayButton(Context context) {
        super(context);
    }

    public ChangedStateOverlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangedStateOverlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIsLikeButton(boolean isMale, boolean isCutVersion) {
        // Like is chosen only when the own profile is not male and getInterested_plus_male is
        // true; every other profile gets chat.
        likeAsAction = !Me.getInstance().getProfile().getIsMale() && Me.getInstance().getProfile().getInterested_plus_male();

        if (!likeAsAction) {
            // The cut version shows only the icon, on the right, with no text; the full version
            // puts the icon on the left beside the label.
            if (isCutVersion) {
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chat_circled, 0);
                this.setText("");
            } else {
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_circled, 0, 0, 0);
                this.setText(R.string.chat_button_title);
            }
        } else {
            if (isCutVersion) {
                this.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_like, 0);
                this.setText("");
            }else{
                this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like, 0, 0, 0);
                this.setText(R.string.like_button_title);
            }
        }
    }

    public boolean isLikeButton() {
        return likeAsAction;
    }
}
