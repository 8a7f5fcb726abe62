package com.syrira.askmd.activities.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.syrira.askmd.R;

/**
 * A dialog that prompts the user for a numeric value using a {@link NumberPicker}.
 */
public class ValuePickerDialog extends AlertDialog implements DialogInterface.OnClickListener
{

	/**
	 * Bundle keys that keep the picked value and unit label across a saved and restored state.
	 */
	private final static String STATE_VALUE = "value";
	private final static String STATE_UNIT = "unit";

	/**
	 * The callback interface used to indicate the user is done picking
	 * the value (they clicked on the 'Done' button).
	 */
	public interface OnValueSetListener
	{

		/**
		 * @param value The value that was set.
		 */
		void onValueSet(int value);

	}

	private TextView _unitText;
	private NumberPicker _valuePicker;
	private OnValueSetListener _callback;

	/**
	 * @param context      Parent.
	 * @param callBack     Notified when the value is confirmed.
	 * @param minValue     Lowest selectable value.
	 * @param maxValue     Highest selectable value.
	 * @param defaultValue Initially selected value.
	 * @param units        Unit label shown next to the picker.
	 */
	public ValuePickerDialog(Context context,
	                         OnValueSetListener callBack,
	                         int minValue,
	                         int maxValue,
	                         int defaultValue,
	                         String units)
	{
		super(context);

		_callback = callBack;

		final Context _context = getContext();

		// Both buttons call onClick, but only the positive one notifies. AlertDialog closes itself
		// after either click.
		setButton(DialogInterface.BUTTON_POSITIVE, _context.getText(R.string.done), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, _context.getString(R.string.cancel), this);
		setIcon(0);

		final LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.value_picker_dialog, null);

		setView(view);

		_valuePicker = (NumberPicker)view.findViewById(R.id.value);
		// The range is set before the value so that defaultValue is checked against the new
		// bounds. Callers should pass a default between minValue and maxValue.
		_valuePicker.setMinValue(minValue);
		_valuePicker.setMaxValue(maxValue);
		_valuePicker.setValue(defaultValue);

		_unitText = (TextView)view.findViewById(R.id.unit);
		_unitText.setText(units);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case BUTTON_POSITIVE:

				tryNotifyValueSet();
				break;
		}
	}

	private void tryNotifyValueSet()
	{
		// With no callback, Done simply closes the dialog.
		if (_callback != null)
		{
			// Clearing focus commits any number still being typed in the picker's text field
			// before getValue reads it.
			_valuePicker.clearFocus();
			_callback.onValueSet(_valuePicker.getValue());
		}
	}

	@Override
	@NonNull
	public Bundle onSaveInstanceState()
	{
		final Bundle state = super.onSaveInstanceState();

		state.putInt(STATE_VALUE, _valuePicker.getValue());
		state.putCharSequence(STATE_UNIT, _unitText.getText());

		return state;
	}

	@Override
	public void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
	{

		super.onRestoreInstanceState(savedInstanceState);

		// A missing key reads as 0.
		final int value = savedInstanceState.getInt(STATE_VALUE);
		_valuePicker.setValue(value);

		final CharSequence unit = savedInstanceState.getCharSequence(STATE_UNIT);
		_unitText.setText(unit);
	}
}
