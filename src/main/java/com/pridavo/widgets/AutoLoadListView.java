/*
 * Puts its own scroll listener in place in the constructor and turns reaching the end of the list
 * into one load-more request; the loading flag gates further requests until the owner calls
 * onLoadMoreFinished, so a load that never reports back stops all later requests.
 */
package com.pridavo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that asks its listener for more items when its last item comes into view. It asks
 * once, and again only after onLoadMoreFinished.
 */
public class AutoLoadListView extends ListView {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading = false;

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ListView keeps a single scroll listener, so a later setOnScrollListener call on this
        // view replaces this one and load-more stops firing.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 15, 5 visible, 20 in total gives 20 >= 20 and fires; the
                // totalItemCount > 0 test keeps an empty list (0 + 0 >= 0) from firing.
                if (!loading && onLoadMoreListener != null && totalItemCount > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // Set before the callback, so scroll events raised while onLoadMore runs do
                    // not request again.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    public void onLoadMoreFinished() {
        loading = false;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
