// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

/**
 * One to three linked wheels: the second lists options2.get(first pick), the third
 * options3.get(first).get(second). Submit hands the picked indexes to the listener.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<? extends T> options1;
    private List<? extends List<? extends T>> options2;
    private List<? extends List<? extends List<? extends T>>> options3;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int dividerColor,
                             int textColorCenter, int contentTextSizeSp) {
        super(context, dividerColor, textColorCenter, contentTextSizeSp);
        this.listener = listener;
    }

    /** The options of each level; options2 / options3 may be null for fewer levels. */
    public void setPicker(List<? extends T> options1, List<? extends List<? extends T>> options2,
                          List<? extends List<? extends List<? extends T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        if (wheel1 != null) {
            fill(wheel1, options1);
            linkFrom(1);
        }
    }

    @Override
    void addWheels(LinearLayout row) {
        // The wheels here are the platform's NumberPicker, unlike Android-PickerView, which draws
        // its options on its own WheelView.
        wheel1 = newWheel();
        wheel2 = newWheel();
        wheel3 = newWheel();
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                linkFrom(1);
            }
        });
        wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                linkFrom(2);
            }
        });
        row.addView(wheel1);
        row.addView(wheel2);
        row.addView(wheel3);
        fill(wheel1, options1);
        linkFrom(1);
    }

    /** Refills the wheels after the given level from the picks before them, each starting at its first option. */
    private void linkFrom(int level) {
        int i1 = wheel1.getValue();
        if (level <= 1) {
            wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
            fill(wheel2, options2 == null || i1 >= options2.size() ? null : options2.get(i1));
        }
        int i2 = wheel2.getValue();
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        List<? extends List<? extends T>> thirdLists = options3 == null || i1 >= options3.size() ? null : options3.get(i1);
        fill(wheel3, thirdLists == null || i2 >= thirdLists.size() ? null : thirdLists.get(i2));
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    void onSubmit(View submit) {
        int i2 = wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0;
        int i3 = wheel3.getVisibility() == View.VISIBLE ? wheel3.getValue() : 0;
        listener.onOptionsSelect(wheel1.getValue(), i2, i3, submit);
    }
}
