/*
 * Shows a dialog pinned to the bottom of the screen and spanning its width, with five
 * NumberPickers for year, month, day, hour and minute. Each picker's value is an index into a
 * string array built in initDay. The constructor inflates the layout and lets xUtils fill the
 * annotated views and bind onClick. It then registers this dialog as every picker's value listener
 * and fills the arrays, so injection must come first. When the year or month changes,
 * onValueChange swaps the day list to 31, 30, 29 or 28 entries and resets the day to 1. Confirming
 * turns each picker's index back into its label and passes the labels, with the TextView given
 * through setShowText, to the listener before dismissing.
 */
package com.evnetix.cg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evnetix.cg.R;
import com.evnetix.cg.view.numberpicker.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DateDialog extends Dialog implements NumberPicker.OnValueChangeListener {

    /**
     * Year labels for yearPicker: 150 consecutive years starting 50 before the current one, so
     * index 50 is always the current year.
     */
    private String[] year;

    private String[] month;

    /**
     * Day lists 1..31, 1..30, 1..29 and 1..28; dayPicker shows whichever one fits the selected
     * month and, for February, the year.
     */
    private String[] dayBig;

    private String[] dayLittle;

    private String[] dayMiddleBig;

    private String[] dayMiddleLittle;

    /**
     * Hour labels 0..23 and minute labels 0..59; each index equals the value it shows.
     */
    private String[] hour;

    private String[] minute;

    private Context mContext;

    /**
     * Receives the chosen labels on confirm; while null, confirm only dismisses.
     */
    private onDateSelectListener listener;

    @ViewInject(R.id.dialog_date_year)
    NumberPicker yearPicker;

    @ViewInject(R.id.dialog_date_month)
    NumberPicker monthPicker;

    @ViewInject(R.id.dialog_date_day)
    NumberPicker dayPicker;

    @ViewInject(R.id.dialog_date_hour)
    NumberPicker hourPicker;

    @ViewInject(R.id.dialog_date_minute)
    NumberPicker minutePicker;

    @ViewInject(R.id.dialog_date_choose_ensure)
    TextView ensure;

    @ViewInject(R.id.tv_title)
    TextView tv_title;
    String showTitle;

    /**
     * Handed back unchanged through dateSelected so the caller knows which field the date is for;
     * it stays null unless a setShowText overload was called.
     */
    private TextView showText;

    public void setOnDateSelectListener(onDateSelectListener listener) {
        this.listener = listener;
    }

    public DateDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.c_dialog_date, null);
        // Fills the @ViewInject fields from the inflated view and binds the @Event onClick; this
        // has to happen before initViewMethod, which dereferences every picker.
        x.view().inject(this, view);

        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Forcing the minimum width to the screen width in pixels, together with bottom gravity,
        // lays the dialog out as a full-width panel along the bottom edge.
        view.setMinimumWidth(mContext.getResources().getDisplayMetrics().widthPixels);
        wl.gravity = Gravity.BOTTOM;
        onWindowAttributesChanged(wl);

        setContentView(view);
        initViewMethod();
    }

    public TextView getShowText() {
        return showText;
    }

    public void setShowText(TextView showText) {
        this.showText = showText;
    }

    /**
     * Unlike the one-argument overload, this also makes the title view visible and sets its text.
     */
    public void setShowText(TextView showText, String title) {
        this.showText = showText;
        showTitle = title;
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(title);
    }

    /*初始化控件属性和方法*/
    private void initViewMethod() {
        yearPicker.setFocusable(false);
        yearPicker.setFocusableInTouchMode(true);
        yearPicker.getChildAt(0).setFocusable(false);
        // All five pickers report to onValueChange, but only year and month changes do anything
        // there.
        yearPicker.setOnValueChangedListener(this);

        monthPicker.setFocusable(false);
        monthPicker.setFocusableInTouchMode(true);
        monthPicker.getChildAt(0).setFocusable(false);
        monthPicker.setOnValueChangedListener(this);

        dayPicker.setFocusable(false);
        dayPicker.setFocusableInTouchMode(true);
        dayPicker.getChildAt(0).setFocusable(false);
        dayPicker.setOnValueChangedListener(this);

        hourPicker.setFocusable(false);
        hourPicker.setFocusableInTouchMode(true);
        hourPicker.getChildAt(0).setFocusable(false);
        hourPicker.setOnValueChangedListener(this);

        minutePicker.setFocusable(false);
        minutePicker.setFocusableInTouchMode(true);
        minutePicker.getChildAt(0).setFocusable(false);
        minutePicker.setOnValueChangedListener(this);

        initDay();
    }

    @Event({R.id.dialog_date_choose_cancle, R.id.dialog_date_choose_ensure})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_date_choose_cancle:
                if (isShowing()) {
                    dismiss();
                }
                break;

            case R.id.dialog_date_choose_ensure: {
                if (listener != null) {
                    // Picker values are indices, so each label is looked up in its array; the day
                    // is read from the picker's current displayed values because the day array is
                    // swapped with the month and year.
                    String Year = year[yearPicker.getValue()];
                    String Month = month[monthPicker.getValue()];
                    String Day = dayPicker.getDisplayedValues()[dayPicker.getValue()];
                    String Hour = hour[hourPicker.getValue()];
                    String Minute = minute[minutePicker.getValue()];
                    listener.dateSelected(showText, Year, Month, Day, Hour, Minute);
                }
                // Dismisses whether or not a listener was set.
                if (isShowing()) {
                    dismiss();
                }
            }
            break;

            default:
                break;
        }
    }

    private void initDay() {
        Calendar calendar = Calendar.getInstance();
        int year_now = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month labels; for
        // example, a raw 0 becomes month 1.
        int month_now = 1 + calendar.get(Calendar.MONTH);
        int day_now = calendar.get(Calendar.DAY_OF_MONTH);
        year = new String[150];
        month = new String[12];
        dayBig = new String[31];
        dayLittle = new String[30];
        dayMiddleBig = new String[29];
        dayMiddleLittle = new String[28];
        hour = new String[24];
        minute = new String[60];
        // 年份范围：当前年份前 50 年起，共 150 年
        for (int i = 0; i < year.length; i++) {
            // For example, i = 0 gives the year 50 before now, i = 50 the current year and i = 149
            // the year 99 after it.
            year[i] = String.valueOf(year_now - 50 + i);
        }
        for (int i = 1; i <= month.length; i++) {
            month[i - 1] = String.valueOf(i);
        }
        for (int i = 1; i <= dayBig.length; i++) {
            dayBig[i - 1] = String.valueOf(i);
        }
        for (int i = 1; i <= dayLittle.length; i++) {
            dayLittle[i - 1] = String.valueOf(i);
        }
        for (int i = 1; i <= dayMiddleBig.length; i++) {
            dayMiddleBig[i - 1] = String.valueOf(i);
        }
        for (int i = 1; i <= dayMiddleLittle.length; i++) {
            dayMiddleLittle[i - 1] = String.valueOf(i);
        }
        for (int i = 0; i < hour.length; i++) {
            hour[i] = String.valueOf(i);
        }
        for (int i = 0; i < minute.length; i++) {
            minute[i] = String.valueOf(i);
        }

        yearPicker.setDisplayedValues(year);
        monthPicker.setDisplayedValues(month);

        // The current month picks the first day list: months in list_big get 31 days, months in
        // list_little 30, and otherwise February gets 29 in a leap year or 28. list_big is already
        // set here because field initializers run before the rest of the constructor calls
        // initDay.
        if (list_big.contains(String.valueOf(month_now))) {
            dayPicker.setDisplayedValues(dayBig);
            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(dayBig.length - 1);
        } else if (list_little.contains(String.valueOf(month_now))) {
            dayPicker.setDisplayedValues(dayLittle);
            dayPicker.setMinValue(0);
            dayPicker.setMaxValue(dayLittle.length - 1);
        } else {
            /*闰年统一2月天数*/
            if (isLeapYear(year_now)) {
                dayPicker.setDisplayedValues(dayMiddleBig);
                dayPicker.setMinValue(0);
                dayPicker.setMaxValue(dayMiddleBig.length - 1);
            } else {
                dayPicker.setDisplayedValues(dayMiddleLittle);
                dayPicker.setMinValue(0);
                dayPicker.setMaxValue(dayMiddleLittle.length - 1);
            }
        }

        // The day index is the day minus 1, so day 15 selects index 14; the current day always
        // fits the list chosen for the current month.
        dayPicker.setValue(day_now - 1);
        hourPicker.setDisplayedValues(hour);
        minutePicker.setDisplayedValues(minute);


        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(year.length - 1);
        // Index 50 is the current year, given how the year array was filled.
        yearPicker.setValue(50);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(month.length - 1);
        // The month index is the month minus 1, for example month 3 at index 2.
        monthPicker.setValue(month_now - 1);

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(hour.length - 1);
        // Hour and minute start at 0 instead of the current time.
        hourPicker.setValue(0);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(minute.length - 1);
        minutePicker.setValue(0);


    }

    /**
     * 年、月变化时按所选月份更新天数
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.dialog_date_year:
                // When the year changes, the month comes from monthPicker while newVal indexes the
                // year used in the leap-year test.
                newMonth = month[monthPicker.getValue()];
                if (list_big.contains(newMonth)) {
                    dayPicker.setMinValue(0);
                    // The day always goes back to index 0, which is day 1, even for non-February
                    // months. This also keeps the index inside a shorter list, for example when
                    // day 31 was chosen and the new month has 30 days.
                    dayPicker.setDisplayedValues(dayBig, dayBig.length - 1);
                    dayPicker.setMaxValue(dayBig.length - 1);
                    dayPicker.setValue(0);
                } else if (list_little.contains(newMonth)) {
                    dayPicker.setMinValue(0);
                    dayPicker.setDisplayedValues(dayLittle, dayLittle.length - 1);
                    dayPicker.setMaxValue(dayLittle.length - 1);
                    dayPicker.setValue(0);
                } else {
                    if (isLeapYear(Integer.valueOf(year[newVal]))) {
                        dayPicker.setMinValue(0);
                        dayPicker.setDisplayedValues(dayMiddleBig, dayMiddleBig.length - 1);
                        dayPicker.setMaxValue(dayMiddleBig.length - 1);
                        dayPicker.setValue(0);
                    } else {
                        dayPicker.setMinValue(0);
                        dayPicker.setDisplayedValues(dayMiddleLittle, dayMiddleLittle.length - 1);
                        dayPicker.setMaxValue(dayMiddleLittle.length - 1);
                        dayPicker.setValue(0);
                    }
                }
                break;

            case R.id.dialog_date_month:
                // When the month changes, newVal indexes the month and the year is read from
                // yearPicker.
                newMonth = month[newVal];
                if (list_big.contains(newMonth)) {
                    dayPicker.setMinValue(0);
                    dayPicker.setDisplayedValues(dayBig, dayBig.length - 1);
                    dayPicker.setMaxValue(dayBig.length - 1);
                    dayPicker.setValue(0);
                } else if (list_little.contains(newMonth)) {
                    dayPicker.setMinValue(0);
                    dayPicker.setDisplayedValues(dayLittle, dayLittle.length - 1);
                    dayPicker.setMaxValue(dayLittle.length - 1);
                    dayPicker.setValue(0);
                } else {
                    if (isLeapYear(Integer.valueOf(year[yearPicker.getValue()]))) {
                        dayPicker.setMinValue(0);
                        dayPicker.setDisplayedValues(dayMiddleBig, dayMiddleBig.length - 1);
                        dayPicker.setMaxValue(dayMiddleBig.length - 1);
                        dayPicker.setValue(0);
                    } else {
                        dayPicker.setMinValue(0);
                        dayPicker.setDisplayedValues(dayMiddleLittle, dayMiddleLittle.length - 1);
                        dayPicker.setMaxValue(dayMiddleLittle.length - 1);
                        dayPicker.setValue(0);
                    }
                }
                break;

            // Day, hour and minute changes need no update, because their values are only read on
            // confirm.
            case R.id.dialog_date_day:
                break;
            case R.id.dialog_date_hour:
                break;
            case R.id.dialog_date_minute:
                break;
            default:
                break;
        }
    }

    /*    根据月份调整天数*/
    String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
    String[] months_little = {"4", "6", "9", "11"};
    /**
     * List views over the month labels, matched against the strings in month[] with contains;
     * February ("2") is in neither list, so it falls to the leap-year branch.
     */
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);
    /**
     * Holds the month label last checked by onValueChange.
     */
    String newMonth = "";

    /**
     * For example, 1900 is divisible by 4 and 100 but not by 400, so it is not a leap year, while
     * 2000 is.
     */
    private static boolean isLeapYear(int year) {
        //普通整数年份能被4整除即为闰年，世纪年份能被400整除则为闰年
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Called on confirm with unpadded labels, for example month "3" and minute "5".
     */
    public interface onDateSelectListener {
        void dateSelected(TextView showText, String year, String month, String day, String hour, String minute);
    }


    private void checkYear() {
    }


}
