/*
 * Every setter funnels into update, which clamps the value into min..max and rewrites the text
 * field; the buttons change the value through setValue and are the only source of listener calls.
 */
package com.evnetix.cg.view.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical picker: child 0 is the text field showing the value (or its displayed label), then an
 * up and a down button that step the value, wrapping at the ends.
 */
public class NumberPicker extends LinearLayout {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private final EditText mText;
    private OnValueChangeListener mListener;
    private String[] mDisplayedValues;
    /**
     * All start at 0, so the range is 0..0 until min and max are set.
     */
    private int mMin, mMax, mValue;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mText = new EditText(context);
        mText.setGravity(Gravity.CENTER);
        // A null key listener stops typing into the field.
        mText.setKeyListener(null);
        addView(mText, new LayoutParams(-1, -2));
        addButton("▲", 1);
        addButton("▼", -1);
    }

    private void addButton(String label, final int step) {
        TextView b = new TextView(getContext());
        b.setText(label);
        b.setGravity(Gravity.CENTER);
        b.setOnClickListener(v -> {
            int old = mValue;
            // Wraps at the ends: from 3 in 1..3, up gives 1 and the listener gets (3, 1).
            setValue(mValue + step > mMax ? mMin : mValue + step < mMin ? mMax : mValue + step);
            // Calls to setValue from code never notify; neither does a press that leaves the value
            // unchanged, as when min equals max.
            if (mListener != null && old != mValue) mListener.onValueChange(this, old, mValue);
        });
        addView(b, new LayoutParams(-1, -2));
    }

    public void setOnValueChangedListener(OnValueChangeListener l) {
        mListener = l;
    }

    public void setDisplayedValues(String[] values) {
        mDisplayedValues = values;
        update();
    }

    /** Sets the labels and the new maximum together, for a label array of another length. */
    public void setDisplayedValues(String[] values, int max) {
        // Max is set before update runs, so clamping and the label use the new range.
        mMax = max;
        setDisplayedValues(values);
    }

    public String[] getDisplayedValues() {
        return mDisplayedValues;
    }

    public void setMinValue(int min) {
        mMin = min;
        update();
    }

    public void setMaxValue(int max) {
        mMax = max;
        update();
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
        update();
    }

    private void update() {
        // When min exceeds max this settles on min.
        mValue = Math.max(mMin, Math.min(mMax, mValue));
        int i = mValue - mMin;
        // The label index is value minus min; absent or too-short labels fall back to the number.
        // Example: min 1, labels {a, b, c}, value 2 shows b.
        mText.setText(mDisplayedValues != null && i < mDisplayedValues.length ? mDisplayedValues[i] : String.valueOf(mValue));
    }
}
