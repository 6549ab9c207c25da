// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.Options (the
// library's 0.9.9 AAR is not served by any registry): how far, as a share of the layout's height,
// a pull must go to start a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    final float refreshScrollDistance;

    private Options(float refreshScrollDistance) {
        this.refreshScrollDistance = refreshScrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {

        private float refreshScrollDistance = 0.5f;

        public Builder scrollDistance(float refreshScrollDistance) {
            this.refreshScrollDistance = refreshScrollDistance;
            return this;
        }

        public Options build() {
            return new Options(refreshScrollDistance);
        }
    }
}
