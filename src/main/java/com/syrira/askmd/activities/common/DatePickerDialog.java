package com.syrira.askmd.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.syrira.askmd.R;

import java.util.Calendar;

/**
 * A date picker dialog.
 */
public class DatePickerDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    private final DatePicker _datePicker;

    private final OnDateSetListener _callback;
    private final Calendar _calendar;

    public DatePickerDialog(
            Context context,
            OnDateSetListener callBack,
            Calendar date,
            Calendar maxDate)
    {
        super(context);

        _callback = callBack;
        _calendar = date;


        final Context themeContext = getContext();

        setButton(BUTTON_POSITIVE, themeContext.getText(R.string.done), this);
        setButton(
                BUTTON_NEGATIVE,
                themeContext.getString(R.string.cancel),
                this);
        setIcon(0);

        LayoutInflater inflater =
                (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);

        _datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        _datePicker.init(
                _calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH),
                this);
        _datePicker.setMaxDate((maxDate.getTime().getTime()));



    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_POSITIVE:
                tryNotifyDateSet();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        _datePicker.init(year, monthOfYear, dayOfMonth, this);
    }

    /**
     * @return The {@link DatePicker} used by this dialog.
     */
    public DatePicker getDatePicker() {
        return _datePicker;
    }

    /**
     * Sets the current date.
     *
     * @param year          The date year.
     * @param monthOfYear   The date month.
     * @param dayOfMonth    The date day of month.
     */
    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        _datePicker.updateDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Tries to invoke the {@link OnDateSetListener#onDateSet} callback.
     */
    private void tryNotifyDateSet() {
        if (_callback != null) {
            // Clear focus so the client can respond immediately.
            _datePicker.clearFocus();

            _callback.onDateSet(
                    _datePicker,
                    _datePicker.getYear(),
                    _datePicker.getMonth(),
                    _datePicker.getDayOfMonth());
        }
    }

    @NonNull @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        state.putInt(YEAR, _datePicker.getYear());
        state.putInt(MONTH, _datePicker.getMonth());
        state.putInt(DAY, _datePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        final int year = savedInstanceState.getInt(YEAR);
        final int month = savedInstanceState.getInt(MONTH);
        final int day = savedInstanceState.getInt(DAY);
        _datePicker.init(year, month, day, this);
    }

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility with
         *                    {@link Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
