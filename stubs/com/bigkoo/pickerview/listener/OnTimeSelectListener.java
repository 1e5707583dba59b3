// Stand-in for Android-PickerView (com.bigkoo.pickerview.listener.OnTimeSelectListener):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Gets the picked day (at 00:00) and the submit button that confirmed it. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
