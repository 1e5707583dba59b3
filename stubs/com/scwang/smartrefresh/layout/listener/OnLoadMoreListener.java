// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnLoadMoreListener):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the content reaches its end (scrolled there, or dragged up at the end). */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
