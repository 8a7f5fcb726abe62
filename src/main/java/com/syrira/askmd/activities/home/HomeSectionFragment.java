package com.syrira.askmd.activities.home;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.MainActivity;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.activities.common.VoiceActivity;
import com.syrira.askmd.activities.consultation.ConsultationListActivity;
import com.syrira.askmd.activities.consultation.ConsultationTopicSearchResultsActivity;
import com.syrira.askmd.activities.healthcheck.EditHealthCheckActivity;
import com.syrira.askmd.activities.healthcheck.HealthCheckSectionFragment;
import com.syrira.askmd.entities.TopicType;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class HomeSectionFragment extends SectionFragment {
	private TextView _title;
	private AutoCompleteTextView _search;
	private ObservableListener _profileListener;
	private ObservableListener _profileManagerProfileListener;
	private HealthCheckSectionFragment _healthCheckSectionFragment;
	private static final String ANNOUNCEMENT_LAST_VERSION_KEY = "lastVersion";


	/**
	 * Inflates the home layout without attaching it; the fragment manager attaches it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate the tab content from xml
		return inflater.inflate(
			R.layout.home_section_fragment,
			container,
			false);
	}


	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// capture title
		_title = (TextView) view.findViewById(R.id.title);

		// create profile status listeners
		this._profileListener = new ObservableListener() {
			@Override
			public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue) {
				// check if profile name has changed
				if (field.value() == 1) {
					onProfileNameChanged((String) newValue);
				}
			}
		};
		this._profileManagerProfileListener = new ObservableListener() {
			@Override
			public void onObservableChanged(Object sender, ObservableField field, String fieldName, Object oldValue, Object newValue) {
				// check if profile has changed
				if (field.value() == 2) {
					onProfileChanged((Profile) newValue, (Profile) oldValue);
				}
			}
		};

		// add listener to profile manager
		ProfileManager.getInstance().addObservableListener(
			this._profileManagerProfileListener,
			2);

		// trigger initial load
		this.onProfileChanged(ProfileManager.getInstance().profile, null);

		// capture search field
		_search = (AutoCompleteTextView) view.findViewById(R.id.search);
		_search.clearFocus();

		// Add listener to scroll view so that the search bar will be moved
		// up any time it is selected.
		_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				(new Handler()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasFocus && isAdded()) {
							ScrollView scrollView = (ScrollView)getActivity().findViewById(R.id.scrollView);

							// Find the space for the search element
							ViewGroup.MarginLayoutParams params =
								(ViewGroup.MarginLayoutParams) _search.getLayoutParams();

							// Subtracting the top margin keeps the margin above the search field
							// visible after scrolling.
							scrollView.smoothScrollTo(0, _search.getTop() - params.topMargin);
						}
					}
				}, 200);
			}
		});

        // add search action callback
        _search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // check if input is empty
                boolean result = false;
	            // Empty input returns true, so the action is consumed and nothing happens.
	            // Non-empty input with an action other than search returns false, which leaves the
	            // default handling in place.
	            String input = v.getText().toString();
                if (input.length() == 0) {
                    result = true;
                } else {
                    // check if action is search
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                    // send user search results
	                    hideKeyboard();
	                    performTopicSearch(input);
                        result = true;
                    }
                }

                return result;
            }
        });

		_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Send user search results
				String input = (String) adapterView.getItemAtPosition(position);
				if (input.length() > 0) {
					hideKeyboard();
					performTopicSearch(input);
				}
			}
		});

		// add voice search button callback
		ImageButton _voiceSearchButton;
		_voiceSearchButton = (ImageButton) view.findViewById(R.id.voiceSearchButton);
		_voiceSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showVoiceDialog();
			}
		});

        //Set filter adapter
        List<String> keywords = new ArrayList<>();
        TopicKeywordFilterAdapter adapter = new TopicKeywordFilterAdapter(getActivity(),
                R.layout.list_item, keywords);
        _search.setAdapter(adapter);

        // add on tap gesture to view
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false lets the touch continue to the normal handlers after the
				// keyboard is hidden.
				hideKeyboard();
				return false;
			}
		});

        // We'll handle the symptoms click
        View symptomConsult = view.findViewById(R.id.symptoms_button);
        symptomConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)            {
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.HOME_START_CONSULT_UNSURE);

            	// Set the type to use diagnostic
            	Intent consultIntent = new Intent(getActivity(), ConsultationListActivity.class);
                // The topic type is sent as its ordinal, so reordering TopicType changes which
                // list opens.
                consultIntent.putExtra("Type", TopicType.DIAGNOSTIC.ordinal());
            	startActivity(consultIntent);
            }
        });

        // We'll handle the condition consult click
        View manageConsult = view.findViewById(R.id.condition_button);
        manageConsult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)            {
                TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.HOME_START_CONSULT_MANAGE_CONDITION);

            	// Set the type to use management
            	Intent consultIntent = new Intent(getActivity(), ConsultationListActivity.class);
                consultIntent.putExtra("Type", TopicType.MANAGEMENT.ordinal());
            	startActivity(consultIntent);
            }
        });

		// add health check section fragment
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		_healthCheckSectionFragment = new HealthCheckSectionFragment();

		// add nested flag to arguments
		Bundle args = new Bundle();
		// Tells the child fragment it is shown inside the home screen.
		args.putBoolean("nested", true);
		_healthCheckSectionFragment.setArguments(args);

		// replace rather than add, so recreating the view does not stack a second copy in the
		// container.
		transaction.replace(R.id.healthcheck_container, _healthCheckSectionFragment);
		transaction.commit();

        // handle the update health check button click
        Button updateHealthCheckButton = (Button) view.findViewById(R.id.updateHealthCheckButton);
        updateHealthCheckButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditHealthCheckActivity.class);
                startActivity(intent);
            }
        });

		// hide the keyboard
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		showWhatIsNewDialog();
	}


	/**
	 * Shows the announcement dialog once per app version for each signed-in user. Nothing is shown
	 * without a profile.
	 */
	private void showWhatIsNewDialog() {
		// obtain shared preferences
		final Profile profile = ProfileManager.getInstance().profile;
		if (profile != null) {
			// we need to make preferences unique per user
			final String key = "Announcements_" + profile.email;
			// The preferences file name includes the email, so each user keeps a separate
			// last-seen version.
			final SharedPreferences preferences = getActivity().getSharedPreferences(key, 0);

			// check if the dialog has been displayed in current app version
			String lastVersionName = preferences.getString(ANNOUNCEMENT_LAST_VERSION_KEY, null);
			final String versionName = getVersionNumber();

			// A missing stored value or a different version shows the dialog. For example, stored
			// "2.0" with a current "2.1" shows it once.
			if (lastVersionName == null || !lastVersionName.equals(versionName)) {
				WhatIsNewFragment dialog = new WhatIsNewFragment();
				dialog.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The version is saved only on dismiss, so a dialog that is never
						// dismissed appears again next time. If the version name is null,
						// putString stores nothing and the dialog keeps appearing.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString(ANNOUNCEMENT_LAST_VERSION_KEY, versionName);
						editor.apply();
					}
				});
				dialog.show(getChildFragmentManager(), "WhatIsNewFragment");
			}
		}
	}

	/**
	 * Get the version number exposed by the app packaging.
	 *
	 * @return the version number of the app.
	 */
	private String getVersionNumber() {
		// Stays null when the package lookup fails.
		String versionNumber = null;

		try {
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
				getActivity().getPackageName(),
				0);
			versionNumber = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return versionNumber;
	}


	@Override
	public void onPause() {
		super.onPause();

		// clear the search
		_search.setText(null);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// remove listener from profile manager
		ProfileManager.getInstance().removeObservableListener(
			this._profileManagerProfileListener,
			2);

		// remove listener from current profile, if needed
		if (ProfileManager.getInstance().profile != null) {
			ProfileManager.getInstance().profile.removeObservableListener(
					this._profileListener,
					1);
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one used when starting VoiceActivity.
        if (requestCode == MainActivity.GET_SPEECH_REQUEST) {
            // return result if we got one
            if (resultCode == Activity.RESULT_OK) {
                String searchTerm = data.getStringExtra("speechResultKey");
	            performTopicSearch(searchTerm);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

	@Override
	public void onDrawerShown(boolean shown) {
		// The health check animation runs only while the drawer is closed.
		if (_healthCheckSectionFragment != null) {
			if (!shown) {
				_healthCheckSectionFragment.showAnimation();
			} else {
				_healthCheckSectionFragment.hideAnimation();
			}
		}
	}

	private void hideKeyboard() {
		// hide the keyboard
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(_search.getWindowToken(), 0);
	}

	/**
	 * Empty terms are ignored, so nothing is tracked and no screen is opened for them.
	 */
	private void performTopicSearch(String input) {
		if (input.length() > 0) {
			Hashtable<String, Object> contextData = new Hashtable<>();
			contextData.put("md.internal_search_term", input);
			TrackingHelper.trackCustomEvents(TrackingHelper.CustomEvent.HOME_START_CONSULT_SEARCH, contextData);

			Intent topicSearchIntent = new Intent(getActivity(), ConsultationTopicSearchResultsActivity.class);
			topicSearchIntent.putExtra("SearchTerm", input);
			startActivity(topicSearchIntent);
		}
	}


	/**
	 * Called when the profile manager has a new profile.
	 *
	 * @param newProfile
	 * 		The new profile.
	 * @param oldProfile
	 * 		The old profile.
	 */
	private void onProfileChanged(Profile newProfile, Profile oldProfile) {
		// remove listener from old profile
		if (oldProfile != null) {
			oldProfile.removeObservableListener(
				this._profileListener,
				1);
		}

		// add listener to new profile
		if (newProfile != null) {
			_title.setText(String.format(getString(R.string.home_title), newProfile.firstName));
			newProfile.addObservableListener(
				this._profileListener,
				1);
		}
	}


	/**
	 * Called when the user is updated with a new name.
	 *
	 * @param name
	 * 		The user's first name.
	 */
	private void onProfileNameChanged(String name) {
		// check if name is non-null
		if (name != null) {
			_title.setText(String.format(getString(R.string.home_title), name));
		}
	}

	/**
	 * Start the voice activity, requesting the microphone permission if needed
	 */
	private void showVoiceDialog() {
		// When this returns false, the voice activity is started from onRequestPermissionsResult
		// once the grant arrives.
		if (PermissionHelper.getPermissionIfNeeded(this, Manifest.permission.RECORD_AUDIO,
			PermissionHelper.permissionCallbackId.REQUEST_MICROPHONE,
			getString(R.string.microphone_permission_rationale))) {
			Intent intent = new Intent(getActivity(), VoiceActivity.class);
			getActivity().startActivityForResult(intent, MainActivity.GET_SPEECH_REQUEST);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// The flag is cleared for every result, whether or not the permission was granted.
		PermissionHelper.isRequestingPermissions = false;

		if (requestCode == PermissionHelper.permissionCallbackId.REQUEST_MICROPHONE.ordinal() && PermissionHelper.verifyPermissions(grantResults)) {
			// permission granted, start voice input
			Intent intent = new Intent(getActivity(), VoiceActivity.class);
			getActivity().startActivityForResult(intent, MainActivity.GET_SPEECH_REQUEST);
		}
	}
}
