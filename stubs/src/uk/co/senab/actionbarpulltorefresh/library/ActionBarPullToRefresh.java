// Stand-in for ActionBar-PullToRefresh's ...library.ActionBarPullToRefresh (the library's 0.9.9
// AAR is not served by any registry): the setup chain that arms a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static final class SetupWizard {

        private Options options = Options.create().build();
        private boolean allChildrenArePullable;
        private OnRefreshListener listener;

        private SetupWizard() {
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public SetupWizard allChildrenArePullable() {
            allChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(options, allChildrenArePullable, listener);
        }
    }
}
