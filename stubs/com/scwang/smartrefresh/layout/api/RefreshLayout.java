// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.scwang.smartrefresh.layout.api;

/** The refresh layout handed to the refresh and load-more listeners (SmartRefreshLayout). */
public interface RefreshLayout {
}
