package com.syrira.askmd.activities.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.questionnaire.QuestionnaireActivity;
import com.syrira.askmd.utilities.ErrorDialogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 *
 * A height picker dialog.
 *
 */
public class HeightPickerDialog
        extends AlertDialog
        implements DialogInterface.OnClickListener
{
    private static final String STATE_FEET = "feet";
    private static final String STATE_INCHES = "inches";

    private static final int NO_TITLE = -1;

    private static final int MIN_FEET = 3;
    private static final int MAX_FEET = 8;
    private static final int MIN_INCHES = 0;
    private static final int MAX_INCHES = 11;

    private final NumberPicker _footPicker;
    private final NumberPicker _inchPicker;

    private OnHeightSetListener _callback;

    private Activity act;

    /**
     * Creates a new height picker dialog.
     *
     * @param context                The parent context.
     * @param callBack               How parent is notified.
     */
    public HeightPickerDialog(
            Context context,
            OnHeightSetListener callBack
    )
    {
        super(context);

        act = (Activity) context;

        _callback = callBack;

        final Context themeContext = getContext();

        setButton(BUTTON_POSITIVE, themeContext.getText(R.string.dialog_height_done), this);
        setIcon(0);

        LayoutInflater inflater =
                (LayoutInflater) themeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.height_picker_dialog, null);
        setView(view);

        _footPicker = (NumberPicker) view.findViewById(R.id.footPicker);
        _footPicker.setMinValue(MIN_FEET);
        _footPicker.setMaxValue(MAX_FEET);

        _inchPicker = (NumberPicker) view.findViewById(R.id.inchPicker);
        _inchPicker.setMinValue(MIN_INCHES);
        _inchPicker.setMaxValue(MAX_INCHES);

        setButton(BUTTON_NEGATIVE,
                themeContext.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    /**
                     * Dismiss dialog without updating the height values
                     */
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing on negative click, i.e. dismiss the dialog
                    }
                });

        // Formatters for the number picker values
        _footPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.US, "%dft", i);
            }
        });
        _inchPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format(Locale.US, "%din", i);
            }
        });
    }

    /**
     * Allows to set the foot/inc values for the picker. Values outside the picker's range
     * will be clipped.
     * @param ft Value to set
     * @param in Value to set
     */
    public void setHeight(int ft, int in) {
        _footPicker.setValue(ft);
        // this is needed for NP to update it's internal values for the text
        try {
            Method method = _footPicker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(_footPicker, true);
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            // cannot do much here, as method might not exist in later android versions!
        }

        _inchPicker.setValue(in);
        // this is needed for NP to update it's internal values for the text
        try {
            Method method = _inchPicker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            method.invoke(_inchPicker, true);
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            // cannot do much here, as method might not exist in later android versions!
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case BUTTON_POSITIVE:
                tryNotifyHeightSet();
                break;
        }
    }

    private void tryNotifyHeightSet()
    {
        if (_callback != null)
        {
            // Clear focus so the client can respond immediately.
            _footPicker.clearFocus();
            _inchPicker.clearFocus();

            // Conversion check if values are over 8 feet
            if (_footPicker.getValue() * 12 + _inchPicker.getValue() > 8 * 12) {
                // show warning and reset values if called from another activity
                ErrorDialogHelper.handleWarning(Integer.valueOf(-1), act.getString(R.string.too_tall_warning), R.string.okay, act);

                // check if dialog called from Questionnaire activity
                if (!(act instanceof QuestionnaireActivity)) {
                    // set values to maximum allowed
                    _footPicker.setValue(MAX_FEET);
                    _inchPicker.setValue(MIN_INCHES);
                }
            }

            _callback.onHeightSet(
                    _footPicker.getValue(),
                    _inchPicker.getValue());
        }

    }

    @NonNull @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        state.putInt(STATE_FEET, _footPicker.getValue());
        state.putInt(STATE_INCHES, _inchPicker.getValue());
        return state;
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int feet = savedInstanceState.getInt(STATE_FEET);
        int inches = savedInstanceState.getInt(STATE_INCHES);

        _footPicker.setValue(feet);
        _inchPicker.setValue(inches);

    }

    public interface OnHeightSetListener
    {
        /**
         * Called upon a height set.
         *
         * @param feet   Feet value.
         * @param inch  Inch value.
         */
        void onHeightSet(int feet, int inch);
    }
}
