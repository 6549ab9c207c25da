// Stand-in for ActionBar-PullToRefresh's ...library.PullToRefreshLayout (the library's 0.9.9 AAR
// is not served by any registry): a FrameLayout, so it inflates from XML, that watches touches on
// its pullable children. A child already at its top pulled down by the set share of the layout's
// height starts a refresh, reported to the listener once until setRefreshComplete(). It draws no
// progress bar in the action bar.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private float scrollDistance;
    private boolean allChildrenArePullable;
    private OnRefreshListener listener;
    private boolean refreshing;
    private View pulledView;
    private float startY;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(Options options, boolean allChildrenArePullable, OnRefreshListener listener) {
        this.scrollDistance = options.refreshScrollDistance;
        this.allChildrenArePullable = allChildrenArePullable;
        this.listener = listener;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulledView = refreshing || listener == null ? null : pullableChildAt(event.getX(), event.getY());
                startY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulledView != null && event.getY() - startY > scrollDistance * getHeight()) {
                    View view = pulledView;
                    pulledView = null;
                    refreshing = true;
                    listener.onRefreshStarted(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulledView = null;
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /** The pullable child under the touch that is scrolled to its top, or null. */
    private View pullableChildAt(float x, float y) {
        if (!allChildrenArePullable) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x <= child.getRight()
                    && y >= child.getTop() && y <= child.getBottom()) {
                return child.canScrollVertically(-1) ? null : child;
            }
        }
        return null;
    }
}
