/*
 * Builds a dialog of number wheels for picking a date, and optionally a time, within the span from
 * startDate to endDate. The constructor parses both bounds, limits the year wheel to their years,
 * and links changes on the year and month wheels to updateRange, which works out the month and day
 * limits again. show() sets year, then month, then day, redoing the ranges between steps, and then
 * opens the dialog. Confirm reads the wheels, formats them, passes the text to the handler and
 * closes.
 */
package com.evrirel.takeoutbusiness.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker dialog with year, month, day (and hour, minute) wheels between startDate and endDate.
 * Confirm hands "yyyy-MM-dd", plus " HH:mm" when showSpecificTime(true), to the handler.
 */
public class CustomDatePicker {
    private ResultHandler handler;
    private Dialog dialog;
    /**
     * The bounds are read only for their year, month and day; any time of day in them is ignored.
     */
    private Calendar startTime, endTime;
    private NumberPicker year, month, day, hour, minute;
    private boolean specificTime;

    public CustomDatePicker(Context context, String title, ResultHandler resultHandler, String startDate, String endDate) {
        handler = resultHandler;
        startTime = parse(startDate);
        endTime = parse(endDate);
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_date_picker);
        ((TextView) dialog.findViewById(R.id.title_text)).setText(title);
        year = dialog.findViewById(R.id.year);
        month = dialog.findViewById(R.id.month);
        day = dialog.findViewById(R.id.day);
        hour = dialog.findViewById(R.id.hour);
        minute = dialog.findViewById(R.id.minute);
        // Month and day get their ranges only from updateRange, which show() calls, so show() must
        // run before the dialog is used.
        setRange(year, startTime.get(Calendar.YEAR), endTime.get(Calendar.YEAR));
        // The minimum stays at NumberPicker's default of 0, so hours run 0–23 and minutes 0–59.
        hour.setMaxValue(23);
        minute.setMaxValue(59);
        NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRange();
            }
        };
        // The day wheel has no listener because its value does not affect any other wheel's range.
        year.setOnValueChangedListener(change);
        month.setOnValueChangedListener(change);
        showSpecificTime(false);
        dialog.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month 3, day 5 gives "-03-05" after the year; with time on, 9:07 adds " 09:07".
                String time = String.format(Locale.CHINA, "%d-%02d-%02d", year.getValue(), month.getValue(), day.getValue());
                if (specificTime) {
                    time += String.format(Locale.CHINA, " %02d:%02d", hour.getValue(), minute.getValue());
                }
                handler.handle(time);
                dialog.dismiss();
            }
        });
    }

    /**
     * Text that cannot be parsed leaves the calendar at the current moment, so a bad bound or date
     * falls back to now.
     */
    private static Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Keeps month and day inside the month's length and the start and end dates.
     */
    private void updateRange() {
        // The month range is limited only in the start or end year. For example, with a start of
        // month 3 day 15, the start year offers months 3–12 and, in month 3, days 15 to month end.
        boolean first = year.getValue() == startTime.get(Calendar.YEAR);
        boolean last = year.getValue() == endTime.get(Calendar.YEAR);
        setRange(month, first ? startTime.get(Calendar.MONTH) + 1 : 1, last ? endTime.get(Calendar.MONTH) + 1 : 12);
        // The day limits apply only when the month also matches the bound's month; this narrows
        // the year match from above.
        first &= month.getValue() == startTime.get(Calendar.MONTH) + 1;
        last &= month.getValue() == endTime.get(Calendar.MONTH) + 1;
        Calendar calendar = Calendar.getInstance();
        // The calendar is set to day 1 so that setting the month cannot spill into the next one,
        // as day 31 would in a 30-day month; its real maximum then gives 28–31.
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        setRange(day, first ? startTime.get(Calendar.DAY_OF_MONTH) : 1,
                last ? endTime.get(Calendar.DAY_OF_MONTH) : calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Keeps min no greater than max at every step. For an old range of 1–2 and a new one of 5–12:
     * min becomes 2, max 12, then min 5. For an old range of 5–12 and a new one of 1–2: min
     * becomes 1, max 2, then min 1.
     */
    private static void setRange(NumberPicker picker, int min, int max) {
        picker.setMinValue(Math.min(min, picker.getMaxValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
    }

    public void showSpecificTime(boolean show) {
        specificTime = show;
        hour.setVisibility(show ? View.VISIBLE : View.GONE);
        minute.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Wrapping lets a wheel scroll from its last value back to its first.
     */
    public void setIsLoop(boolean isLoop) {
        year.setWrapSelectorWheel(isLoop);
        month.setWrapSelectorWheel(isLoop);
        day.setWrapSelectorWheel(isLoop);
        hour.setWrapSelectorWheel(isLoop);
        minute.setWrapSelectorWheel(isLoop);
    }

    public void setDayIsLoop(boolean isLoop) {
        day.setWrapSelectorWheel(isLoop);
    }

    public void setMonIsLoop(boolean isLoop) {
        month.setWrapSelectorWheel(isLoop);
    }

    public void showDay(boolean show) {
        day.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showMonth(boolean show) {
        month.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * date, "yyyy-MM-dd", is the first selection.
     */
    public void show(String date) {
        // Each wheel's range must match the wheels above it before its value is set, because the
        // picker fits the value into its current range; hence the year, range, month, range, day
        // order.
        Calendar calendar = parse(date);
        year.setValue(calendar.get(Calendar.YEAR));
        updateRange();
        month.setValue(calendar.get(Calendar.MONTH) + 1);
        updateRange();
        day.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
