// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Locale;

/** Year / month / day wheels kept inside the builder's range; submit hands the day to the listener. */
public class TimePickerView extends BasePickerView {

    private final OnTimeSelectListener listener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar selected = Calendar.getInstance();
    private NumberPicker yearWheel;
    private NumberPicker monthWheel;
    private NumberPicker dayWheel;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar startDate, Calendar endDate) {
        super(context, Color.LTGRAY, Color.BLACK, 18);
        this.listener = listener;
        // With no range set, this stub allows 100 years either side of today, unlike
        // Android-PickerView, whose default span runs from the year 1900 to 2100.
        start = dayOf(startDate != null ? startDate : yearsFrom(Calendar.getInstance(), -100));
        end = dayOf(endDate != null ? endDate : yearsFrom(Calendar.getInstance(), 100));
        setDate(Calendar.getInstance());
    }

    private static Calendar yearsFrom(Calendar calendar, int years) {
        calendar.add(Calendar.YEAR, years);
        return calendar;
    }

    /** The calendar's day at 00:00:00.000. */
    private static Calendar dayOf(Calendar calendar) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return day;
    }

    /** The day the wheels start on (brought into the range). */
    public void setDate(Calendar date) {
        Calendar day = dayOf(date);
        if (day.before(start)) {
            day = (Calendar) start.clone();
        } else if (day.after(end)) {
            day = (Calendar) end.clone();
        }
        selected.setTimeInMillis(day.getTimeInMillis());
        if (yearWheel != null) {
            refreshWheels();
        }
    }

    @Override
    void addWheels(LinearLayout row) {
        // As in the options picker, these are platform NumberPicker wheels rather than the
        // library's own WheelView.
        yearWheel = newWheel();
        monthWheel = newWheel();
        dayWheel = newWheel();
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = yearWheel.getValue();
                int month = monthWheel.getValue() - 1;
                Calendar first = Calendar.getInstance();
                first.clear();
                first.set(year, month, 1);
                int day = Math.min(dayWheel.getValue(), first.getActualMaximum(Calendar.DAY_OF_MONTH));
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, day);
                setDate(picked);
            }
        };
        yearWheel.setOnValueChangedListener(onChange);
        monthWheel.setOnValueChangedListener(onChange);
        dayWheel.setOnValueChangedListener(onChange);
        row.addView(yearWheel);
        row.addView(monthWheel);
        row.addView(dayWheel);
        refreshWheels();
    }

    /** Sets each wheel's range from the range and the selected year and month, then shows the selected day. */
    private void refreshWheels() {
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH) + 1;
        int startYear = start.get(Calendar.YEAR);
        int endYear = end.get(Calendar.YEAR);
        setRange(yearWheel, startYear, endYear, year);

        int minMonth = year == startYear ? start.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == endYear ? end.get(Calendar.MONTH) + 1 : 12;
        setRange(monthWheel, minMonth, maxMonth, month);

        boolean startMonth = year == startYear && month == minMonth && minMonth == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == endYear && month == maxMonth && maxMonth == end.get(Calendar.MONTH) + 1;
        int minDay = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = endMonth ? end.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(dayWheel, minDay, maxDay, selected.get(Calendar.DAY_OF_MONTH));
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        String[] labels = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            labels[i - min] = String.format(Locale.ROOT, i < 100 ? "%02d" : "%d", i);
        }
        wheel.setDisplayedValues(labels);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(false);
    }

    @Override
    void onSubmit(View submit) {
        listener.onTimeSelect(selected.getTime(), submit);
    }
}
