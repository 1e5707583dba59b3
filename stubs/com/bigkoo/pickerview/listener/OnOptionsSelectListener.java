// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnOptionsSelectListener):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Gets the picked index in each level (0 for a level that is not shown) and the submit button. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
