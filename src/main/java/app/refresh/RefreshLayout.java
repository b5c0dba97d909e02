/*
 * A refreshable layout: its refreshing flag, whether refreshing is allowed, the listener called on
 * refresh, a reset, and access to its margin params.
 */
package app.refresh;

import android.view.ViewGroup;

public interface RefreshLayout {
    interface OnRefreshListener {
        void onRefresh();
    }

    boolean isRefreshing();

    void setRefreshing(boolean refreshing);

    void setRefreshEnabled(boolean enabled);

    void setOnRefreshListener(OnRefreshListener listener);

    void reset();

    ViewGroup.MarginLayoutParams getMarginLayoutParams();

    void setMarginLayoutParams(ViewGroup.MarginLayoutParams params);
}
