// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnRefreshListener):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls the content down past the header (or autoRefresh() runs). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
