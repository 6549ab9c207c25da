// Stand-in for ActionBar-PullToRefresh's ...library.listeners.OnRefreshListener (the library's
// 0.9.9 AAR is not served by any registry): told when the user pulls a pullable view down.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
