/*
 * Runs a PIN screen in one of two modes. In establish mode the user enters a 4-character PIN
 * twice, and the PIN is stored only if both entries match. In validate mode the entry is checked
 * against ProfileManager's stored PIN, and failed attempts are saved so they carry over between
 * launches. The static show helpers put "forced" and "mode" extras into the intent, and a text
 * watcher drives all entry handling. A static _currentInstance allows only one live screen. The
 * constructor throws if the field is set, and finish, onDestroy, dismiss and back handling clear
 * it.
 */
package com.syrira.askmd.activities.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.activities.BaseFragment;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.utilities.TrackingHelper;

import java.io.InvalidClassException;

public class SecurityPinActivity extends BaseActivity
{
	/**
	 * Request code used by both showForResult variants, which callers match in onActivityResult.
	 */
	public static final int SECURITY_PIN_REQUEST_CODE = 1337;

	public enum Mode
	{
		EstablishPin,
		ValidatePin
	}

	/**
	 * Static handle that the constructor checks to refuse a second instance; getCurrentPinWall
	 * exposes it.
	 */
	private static SecurityPinActivity _currentInstance = null;

	public static SecurityPinActivity getCurrentPinWall() { return _currentInstance; }

	public static void logoutUser(Activity context)
	{
		final ProfileManager profileMgr = ProfileManager.getInstance();
		profileMgr.logout();
		context.finish();
	}

	/**
	 * Started without a result, so getCallingActivity() returns null and a lockout logs the user
	 * out instead of returning RESULT_FAILURE.
	 */
	public static void show(Activity context, Mode mode, boolean forced)
	{
		final Intent intent = new Intent(context, SecurityPinActivity.class);

		intent.putExtra("forced", forced);
		intent.putExtra("mode", mode);

		context.startActivity(intent);
	}

	public static void showFromFragment(BaseFragment fragment, Mode mode, boolean forced)
	{
		final Intent intent = new Intent(fragment.getActivity(), SecurityPinActivity.class);

		intent.putExtra("forced", forced);
		intent.putExtra("mode", mode);

		fragment.startActivity(intent);
	}

	/**
	 * Started for a result, so a lockout returns RESULT_FAILURE to the caller rather than logging
	 * out.
	 */
	public static void showForResult(Activity context, Mode mode, boolean forced)
	{
		final Intent intent = new Intent(context, SecurityPinActivity.class);

		intent.putExtra("forced", forced);
		intent.putExtra("mode", mode);

		context.startActivityForResult(intent, SECURITY_PIN_REQUEST_CODE);

	}

	public static void showForResultFromFragment(BaseFragment fragment, Mode mode, boolean forced)
	{
		final Intent intent = new Intent(fragment.getActivity(), SecurityPinActivity.class);

		intent.putExtra("forced", forced);
		intent.putExtra("mode", mode);

		fragment.startActivityForResult(intent, SECURITY_PIN_REQUEST_CODE);

	}

	/**
	 * Custom codes distinct from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
	 */
	public final static int RESULT_SUCCESS = 1;
	public final static int RESULT_FAILURE = 2;
	public final static int RESULT_CANCELLED = 3;

	public final static int MAX_ATTEMPTS = 5;

	private boolean _forced = false;
	/**
	 * Set after the first establish-mode entry, which _firstPin then holds.
	 */
	private boolean _establishPinStage2 = false;
	private String _firstPin = null;
	private Mode _mode = Mode.EstablishPin;

	private TextView _instructionLabel = null;
	private TextView _errorLabel = null;

	private EditText _pinCodeField = null;
	private RadioButton _securityPinProgress1 = null;
	private RadioButton _securityPinProgress2 = null;
	private RadioButton _securityPinProgress3 = null;
	private RadioButton _securityPinProgress4 = null;

	private LinearLayout _pinCodeIndicatorGroup = null;

	private Animation _shakeAnimation = null;

	/**
	 * Replaced in onCreate by the limit minus the persisted failure count.
	 */
	private int _attemptsLeft = MAX_ATTEMPTS;

	/**
	 * Throws InvalidClassException while another instance is registered, so a second launch fails
	 * to construct.
	 */
	public SecurityPinActivity() throws InvalidClassException
	{
		if (_currentInstance != null)
			throw new InvalidClassException("Cannot create another SecurityPinActivity when one is already in use.");

		_currentInstance = this;
	}


	private TextWatcher _textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			final int len = s.length();

			// Each indicator reflects one typed character; for example, two characters check the
			// first two.
			_securityPinProgress1.setChecked(len > 0);
			_securityPinProgress2.setChecked(len > 1);
			_securityPinProgress3.setChecked(len > 2);
			_securityPinProgress4.setChecked(len > 3);

			if (len >= 4)
			{
				// Only the first four characters count; any extra input is ignored.
				final String pin = s.toString().substring(0, 4);

				if (_mode == Mode.EstablishPin)
				{
					if (!_establishPinStage2)
					{
						_firstPin = pin;
						_establishPinStage2 = true;

						_instructionLabel.setText(R.string.security_pin_establish_pin_stage2);

						// Clearing re-enters afterTextChanged with length 0, which unchecks the
						// indicators and skips this branch.
						_pinCodeField.setText("");
					}
					else if (_firstPin.equalsIgnoreCase(pin))
					{
						// Second entry matched the first (compared ignoring case), so the PIN is
						// saved and success is returned.
						final ProfileManager profileMgr = ProfileManager.getInstance();
						profileMgr.setSecurityPinCode(pin);

						finishWithResult(RESULT_SUCCESS);
					}
					else
					{
						// A mismatch discards the first entry and restarts at stage 1, with an
						// error and a shake.
						_establishPinStage2 = false;
						_firstPin = null;

						_instructionLabel.setText(R.string.security_pin_establish_pin_stage1);
						displayError(R.string.security_pin_error_no_match);

						_pinCodeField.setText("");

						_pinCodeIndicatorGroup.startAnimation(_shakeAnimation);
					}
				}
				else if (_mode == Mode.ValidatePin)
				{
					final ProfileManager profileMgr = ProfileManager.getInstance();
					final String currentPin = profileMgr.getSecurityPinCode();

					// With no stored PIN, every entry counts as a failure.
					if ((currentPin != null) && (currentPin.equals(pin)))
					{
						_pinCodeField.setText("");
						// A correct PIN resets the persisted failure count.
						profileMgr.setSecurityPinAttempts(0);
						finishWithResult(RESULT_SUCCESS);
					}
					else
					{
						// Example: 2 stored failures give 3 left; a wrong PIN leaves 2 and stores
						// 3.
						--_attemptsLeft;

						if (_attemptsLeft <= 0)
						{
							// The stored count is MAX_ATTEMPTS minus what remains, so it keeps
							// rising past 5 if entries continue after lockout.
							profileMgr.setSecurityPinAttempts(MAX_ATTEMPTS - _attemptsLeft);

							// Without a caller waiting for a result, lockout logs the user out;
							// otherwise the caller receives RESULT_FAILURE.
							if (getCallingActivity() == null)
							{
								logoutUser(SecurityPinActivity.this);
							}
							else
							{
								finishWithResult(RESULT_FAILURE);
							}
						}
						else
						{
							profileMgr.setSecurityPinAttempts(MAX_ATTEMPTS - _attemptsLeft);
							displayError(String.format(getString(R.string.security_pin_error_invalid_pin_fmt), _attemptsLeft));
							_pinCodeField.setText("");
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		_forced = getIntent().getBooleanExtra("forced", false);
		// A missing mode extra yields null, so neither mode branch runs and only the indicators
		// react to typing.
		_mode = (Mode)getIntent().getSerializableExtra("mode");

		setContentView(R.layout.security_pin_activity);

		// A forced screen gets no back or home affordance in the toolbar.
		setToolBar(!_forced);

		setActionBarTitle(getString(R.string.security_pin_title));

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null)
			actionBar.setHomeButtonEnabled(!_forced);

		_shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

		_pinCodeIndicatorGroup = (LinearLayout)findViewById(R.id.pinCodeIndicatorGroup);

		_instructionLabel = (TextView)findViewById(R.id.instructionLabel);
		_errorLabel = (TextView)findViewById(R.id.errorLabel);

		_pinCodeField = (EditText)findViewById(R.id.pinCodeField);
		_pinCodeField.addTextChangedListener(_textWatcher);

		_securityPinProgress1 = (RadioButton)findViewById(R.id.security_pin_progress_1);
		_securityPinProgress2 = (RadioButton)findViewById(R.id.security_pin_progress_2);
		_securityPinProgress3 = (RadioButton)findViewById(R.id.security_pin_progress_3);
		_securityPinProgress4 = (RadioButton)findViewById(R.id.security_pin_progress_4);

		// Failures persist across launches; for example, 3 stored failures leave 2 attempts.
		_attemptsLeft = MAX_ATTEMPTS - ProfileManager.getInstance().getSecurityPinAttempts();

		if (_mode == Mode.EstablishPin)
		{
			_instructionLabel.setText(R.string.security_pin_establish_pin_stage1);
			_errorLabel.setVisibility(View.INVISIBLE);

			setActionBarSubtitle(getString(R.string.security_pin_establish_pin_stage1));

            TrackingHelper.trackCustomAppState("Establish PIN");
        }
		else if (_mode == Mode.ValidatePin)
		{
			_instructionLabel.setText(R.string.security_pin_validate_pin);

			// Remaining attempts are shown only when earlier failures were recorded.
			if (_attemptsLeft != MAX_ATTEMPTS)
			{
				_errorLabel.setVisibility(View.VISIBLE);

				final String errorMsg = getString(R.string.security_pin_error_attempts_fmt);

				_errorLabel.setText(String.format(errorMsg, _attemptsLeft));
			}
			else
			{
				_errorLabel.setVisibility(View.INVISIBLE);
			}
            TrackingHelper.trackCustomAppState("Validate PIN");
        }
	}

	public void dismiss()
	{
		// A second call, or a call after finish, does nothing because finish has already cleared
		// the handle.
		if (_currentInstance != null)
		{
			_currentInstance = null;
			finish();
		}
	}

	private void displayError(int errorMsgId)
	{
		_errorLabel.setText(errorMsgId);
		_errorLabel.setVisibility(View.VISIBLE);
	}

	private void displayError(String errorMsg)
	{
		_errorLabel.setText(errorMsg);
		_errorLabel.setVisibility(View.VISIBLE);
	}

	private void finishWithResult(int resultCode)
	{
		setResult(resultCode);
		finish();
	}

	@Override
	public void finish()
	{
		// The handle is cleared before finishing so that a new instance can be constructed
		// immediately.
		_currentInstance = null;
		super.finish();
	}

	@Override
	protected void onDestroy()
	{
		// Clears the handle only if it still points here, so a newer registered instance is not
		// dropped.
		if (_currentInstance == this)
			_currentInstance = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret;

		switch (item.getItemId())
		{
		case android.R.id.home:

			// Home goes through onBackPressed, so a forced validation cannot be left this way
			// either.
			onBackPressed();

			ret = true;
			break;

		default:

			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onBackPressed()
	{
		// Establish mode can always be backed out of, and validation only when not forced; a
		// forced validation ignores back entirely.
		if ((_mode == Mode.EstablishPin) || (_forced == false))
		{
			setResult(RESULT_CANCELLED);

			_currentInstance = null;

			super.onBackPressed();
		}
	}
}
