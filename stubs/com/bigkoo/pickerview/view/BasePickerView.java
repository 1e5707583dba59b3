// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.BasePickerView):
// a small stand-in written from the app's calls, with only the members the app uses.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.company.makmak.R;

/**
 * A dialog at the bottom of the screen: a bar with cancel (closes it) and submit (hands the pick
 * to the subclass, then closes), above a row of wheels that the subclass fills.
 */
public abstract class BasePickerView {

    protected final Context context;
    private final int dividerColor;
    private final int textColor;
    private final float textSizePx;
    private Dialog dialog;

    BasePickerView(Context context, int dividerColor, int textColor, int textSizeSp) {
        this.context = context;
        this.dividerColor = dividerColor;
        this.textColor = textColor;
        this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
    }

    /** Adds the wheels to the row. */
    abstract void addWheels(LinearLayout row);

    /** Called with the submit button when the user confirms. */
    abstract void onSubmit(View submit);

    /** A wheel styled as the builder asked, weighted to share the row. */
    NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        wheel.setTextColor(textColor);
        wheel.setTextSize(textSizePx);
        wheel.setSelectionDividerHeight(0); // the dialog draws its own lines in the divider colour
        wheel.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    public void show() {
        if (dialog == null) {
            dialog = createDialog();
        }
        dialog.show();
    }

    private Dialog createDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barButton(context.getString(R.string.pickerview_cancel), 0xFF666666, pad);
        TextView submit = barButton(context.getString(R.string.pickerview_submit), 0xFF057DFF, pad);
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(v);
                dialog.dismiss();
            }
        });
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout row = new DividerRow(context, dividerColor, density);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        addWheels(row);
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    private TextView barButton(String text, int color, int pad) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setPadding(pad, pad * 3 / 4, pad, pad * 3 / 4);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /** The row of wheels, with two lines around their middle row (each wheel shows three rows). */
    private static final class DividerRow extends LinearLayout {
        private final Paint paint = new Paint();

        DividerRow(Context context, int color, float density) {
            super(context);
            paint.setColor(color);
            paint.setStrokeWidth(Math.max(1f, density));
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            float top = getPaddingTop();
            float third = (getHeight() - top - getPaddingBottom()) / 3f;
            canvas.drawLine(0, top + third, getWidth(), top + third, paint);
            canvas.drawLine(0, top + 2 * third, getWidth(), top + 2 * third, paint);
        }
    }
}
