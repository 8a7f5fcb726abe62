/*
 * Shows the signed-in profile's health summary: age, gender, height, weight, blood pressure,
 * cholesterol, known conditions, an animated heart and the first health tip. On view creation it
 * binds one listener to ProfileManager field 2 and another to the current Profile's field 0, so a
 * profile swap rebinds the vitals listener and redraws everything. updateViewFromProfile fills the
 * basic fields and then calls updateViewFromVitalStats, which rebuilds the vitals, the conditions
 * list and the heartbeat. Listeners are removed again on view recreation and in onDestroy, and the
 * cholesterol view is paused and resumed with the fragment.
 */
package com.syrira.askmd.activities.healthcheck;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nascentdigital.util.observing.ObservableField;
import com.nascentdigital.util.observing.ObservableListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.SectionFragment;
import com.syrira.askmd.managers.Action;
import com.syrira.askmd.managers.HealthTipsManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.Cholesterol;
import com.syrira.askmd.models.MedicalCondition;
import com.syrira.askmd.models.Profile;
import com.syrira.askmd.utilities.DateHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

@SuppressLint("InflateParams")
public class HealthCheckSectionFragment extends SectionFragment
{
	/**
	 * Argument key read in onCreateView; when true the healthcheck_view layout is inflated instead
	 * of the full section layout, and the edit menu item is hidden.
	 */
	public final static String NESTED = "nested";

	/**
	 * Set once per onCreateView from the arguments; a missing Bundle or missing key leaves it
	 * false.
	 */
	private boolean nested;

	// view bindings
	private TextView _ageView;
	private TextView _genderView;
	private TextView _heightView;
	private TextView _weightView;
	private ImageView _silhouetteView;
	private ImageView _heartView;
	private TextView _systolicView;
	private TextView _diastolicView;
	private TextView _totalView;
	private TextView _HDLView;
	private TextView _LDLView;
	private TextView _triglyceridesView;
	private LinearLayout mKnownConditionsContainer;
	private CholesterolView _cholesterolView;
	private ImageView _healthTipImageView;
	private TextView _healthTipTextView;
	private LinearLayout _healthTipsSection;

	// member variables
	private Profile _profile;
	/**
	 * Bound to field 0 of whichever Profile is in _profile; it must be removed from the old
	 * profile before _profile is replaced, or the old profile keeps calling into this fragment.
	 */
	private ObservableListener _vitalStatsListener;
	/**
	 * Registered on ProfileManager for field 2 in onViewCreated and removed both there (on a later
	 * view creation) and in onDestroy.
	 */
	private ObservableListener _profileManagerListener;

	/*
	 * Health Tips Callback On Item Click
	 */
	private View.OnClickListener healthTipClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// HEALTH TIP
			Intent healthTipsActivityIntent = new Intent(getActivity(), HealthTipsActivity.class);
			// Opens the full tips list; the summary itself only ever shows the first tip.
			startActivity(healthTipsActivityIntent);
		}
	};

	// <editor-fold desc="Lifecycle">

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TrackingHelper.trackCustomAppState("Health Check");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// extract arguments
		Bundle arguments = this.getArguments();
		// A fragment created without arguments is treated as not nested.
		this.nested = arguments != null && arguments.getBoolean(NESTED);

		// create underlying view
		View view = inflater.inflate(this.nested ? R.layout.healthcheck_view : R.layout.healthcheck_section_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// cache view fields
		final Context context = view.getContext();
		final LayoutInflater inflater = LayoutInflater.from(context);

		// Cached before anything else because onResume, onPause and onDrawerShown all dereference
		// it.
		this._cholesterolView = (CholesterolView)view.findViewById(R.id.cholesterolView);

		// remove listeners left from an earlier view
		if (this._profileManagerListener != null)
		{
			// onViewCreated can run again for the same fragment when its view is recreated;
			// dropping the previous listeners first keeps one registration each, so old views are
			// not updated twice.
			ProfileManager.getInstance().removeObservableListener(this._profileManagerListener, 2);
		}
		if (this._profile != null && this._vitalStatsListener != null)
		{
			this._profile.removeObservableListener(this._vitalStatsListener, 0);
		}

		// initialize vitals stats listener
		this._vitalStatsListener = new ObservableListener()
		{
			@Override
			public void onObservableChanged(Object sender, ObservableField field, String propertyName, Object oldValue, Object newValue)
			{
				// Any change on the profile's field 0 redraws only the vitals part, not age,
				// gender, height or weight.
				updateViewFromVitalStats(context, inflater);
			}
		};

		// bind vitals stats listener to profile
		this._profile = ProfileManager.getInstance().profile;
		if (this._profile != null)
		{
			this._profile.addObservableListener(this._vitalStatsListener, 0);
		}

		// listen for updates to global profile...
		this._profileManagerListener = new ObservableListener()
		{
			@Override
			public void onObservableChanged(Object sender, ObservableField field, String propertyName, Object oldValue, Object newValue)
			{
				// Only notifications for field 2 cause the profile to be rebound; other fields are
				// ignored.
				if (field.value() == 2)
				{

					// unbind vitals stats listener from old profile
					if (_profile != null)
					{
						// Unbinding before reassigning _profile is what stops the replaced profile
						// from still driving this view.
						_profile.removeObservableListener(_vitalStatsListener, 0);
					}

					// bind vitals stats listener to new profile
					_profile = ProfileManager.getInstance().profile;
					if (_profile != null)
					{
						_profile.addObservableListener(_vitalStatsListener, 0);
					}

					// update view
					updateViewFromProfile(context, inflater);
				}
			}
		};

		ProfileManager.getInstance().addObservableListener(this._profileManagerListener, 2);

		// update data from host
		this.updateDataFromProfile();

		// cache all of our views
		this._ageView = (TextView)view.findViewById(R.id.age);
		this._genderView = (TextView)view.findViewById(R.id.gender);
		this._heightView = (TextView)view.findViewById(R.id.height);
		this._weightView = (TextView)view.findViewById(R.id.weight);
		this._silhouetteView = (ImageView)view.findViewById(R.id.silhouette);
		this._heartView = (ImageView)view.findViewById(R.id.heart);
		this._systolicView = (TextView)view.findViewById(R.id.systolic);
		this._diastolicView = (TextView)view.findViewById(R.id.diastolic);
		this._totalView = (TextView)view.findViewById(R.id.total);
		this._HDLView = (TextView)view.findViewById(R.id.hdl);
		this._LDLView = (TextView)view.findViewById(R.id.ldl);
		this._triglyceridesView = (TextView)view.findViewById(R.id.triglycerides);
		this.mKnownConditionsContainer = (LinearLayout)view.findViewById(R.id.known_conditions_container);

		// update view for current profile
		this.updateViewFromProfile(context, inflater);

		// Views are cached in two groups: the vitals and profile views before
		// updateViewFromProfile, the tip views after it, because displayHealthTip only runs later
		// from the fetch callback.
		_healthTipImageView = (ImageView)view.findViewById(R.id.healthtip_image);
		_healthTipTextView = (TextView)view.findViewById(R.id.healthtip_title);

		LinearLayout _healthTipContainer = (LinearLayout)view.findViewById(R.id.healthtip_container);
		// The whole tip card is the click target, not just its image or title.
		_healthTipContainer.setOnClickListener(healthTipClickListener);
		_healthTipsSection = (LinearLayout)view.findViewById(R.id.section_health_tips);

		// Runs on every view creation, so each recreation triggers a new tip fetch.
		this.updateAndDisplayHealthTips();
	}

	/*
	 * Fetches the list of tips and shows the first one;
	 * the section is hidden when there are none.
	 */
	private void updateAndDisplayHealthTips()
	{

		// Progress stays visible until the manager's callback; the Boolean result is ignored and
		// the shared list is read directly.
		showProgress();
		// Passes false for the flag that HealthTipsActivity passes as all, so this screen does not
		// ask for the full set.
		HealthTipsManager._healthTipsManagerInstance.updateHealthTips(false, new Action<Boolean>()
		{
			@Override
			public void callback(Boolean value)
			{
				hideProgress();

				/***
				 * Display the Health Tip
				 */
				displayHealthTip();

			}
		});

	}

	private void displayHealthTip()
	{

		// A null or empty shared list hides the whole tips section; otherwise only index 0
		// supplies the still image and the title.
		if (HealthTipsManager._healthTipsManagerInstance.healthTips == null || HealthTipsManager._healthTipsManagerInstance.healthTips.isEmpty())
		{
			_healthTipsSection.setVisibility(View.GONE);
		}
		else
		{
			_healthTipImageView.setImageBitmap(HealthTipsManager._healthTipsManagerInstance.healthTips.get(0).videoStill);
			_healthTipTextView.setText(HealthTipsManager._healthTipsManagerInstance.healthTips.get(0).getBrightcoveName());
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		// The edit action is only offered on the standalone screen, never in the nested layout.
		menu.findItem(R.id.action_edit).setVisible(!this.nested);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed;
		switch (item.getItemId())
		{
			case R.id.action_edit:
				// Edits are not passed back directly; the screen picks them up through the profile
				// listeners or the refresh in onResume.
				this.startActivity(new Intent(this.getActivity(), EditHealthCheckActivity.class));
				consumed = true;
				break;

			default:
				consumed = super.onOptionsItemSelected(item);
				break;
		}

		return consumed;
	}

	@Override
	public void onDestroy()
	{
		// remove listeners from profile
		ProfileManager.getInstance().removeObservableListener(this._profileManagerListener, 2);
		// _profile can be null if no profile was ever loaded, so only the manager listener is
		// certain to be removed.
		if (this._profile != null)
		{
			this._profile.removeObservableListener(this._vitalStatsListener, 0);
		}

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		final Context context = this.getActivity();

		if (this._profile != null)
		{
			// Redraws on every resume so changes made elsewhere, such as on the edit screen, are
			// shown even without a listener event.
			this.updateViewFromProfile(context, LayoutInflater.from(context));
		}

		// Paired with pause in onPause; both assume onViewCreated already cached the view.
		this._cholesterolView.resume();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		this._cholesterolView.pause();
	}

	// </editor-fold>

	// <editor-fold desc="Framework">

	@Override
	public void onDrawerShown(boolean opened)
	{
		// The drawer can report before the view exists, so nothing happens until the cholesterol
		// view is cached.
		if (this._cholesterolView != null)
		{
			// A closed drawer shows the cholesterol view and an open one removes it from layout
			// with GONE.
			if (!opened)
			{
				this.showAnimation();
			}
			else
			{
				this.hideAnimation();
			}
		}
	}

	public void hideAnimation()
	{
		this._cholesterolView.setVisibility(View.GONE);
	}

	public void showAnimation()
	{
		this._cholesterolView.setVisibility(View.VISIBLE);
	}

	// </editor-fold>

	// <editor-fold desc="Data management">

	private void updateDataFromProfile()
	{
		// With no profile nothing is fetched; the callback only hides progress, and any new data
		// reaches the screen through the profile listeners.
		if (this._profile != null)
		{
			// update host
			this.showProgress();
			ProfileManager.getInstance().updateMedicalInfoWithCompletion(new Action<Boolean>()
			{
				@Override
				public void callback(Boolean success)
				{
					hideProgress();
				}
			});
		}
	}

	// </editor-fold>

	// <editor-fold desc="Helpers">

	@SuppressWarnings("ConstantConditions")
	private void updateViewFromProfile(Context context, LayoutInflater inflater)
	{
		// A null profile leaves every view as inflated, including the vitals, since
		// updateViewFromVitalStats is only reached from here or from the listeners.
		if (this._profile != null)
		{
			// update age
			Map<String, Integer> ageComponents = DateHelper.getAge(this._profile.dateOfBirth);
			// getAge returns either a "mo" or a "yr" entry; a null map shows "--".
			if (ageComponents != null)
			{
				String age;
				// When both keys are present, months wins; for example {"mo": 5} gives the months
				// plural for 5.
				if (ageComponents.containsKey("mo"))
				{
					int months = ageComponents.get("mo");
					age = this.getResources().getQuantityString(R.plurals.months, months, months);
				}
				else
				{
					int years = ageComponents.get("yr");
					age = this.getResources().getQuantityString(R.plurals.years, years, years);
				}

				this._ageView.setText(age);
			}
			else
			{
				this._ageView.setText("--");
			}

			// update gender
			String gender;
			if (this._profile.gender != null)
			{
				// capitalizeFully lowercases then capitalizes each word, so "FEMALE" shows as
				// "Female".
				gender = WordUtils.capitalizeFully(this._profile.gender);
			}
			else
			{
				gender = "--";
			}
			this._genderView.setText(gender);

			// update height
			String height;
			if (this._profile.heightInMeters != null)
			{
				// Built from the profile's own feet and inches helpers, for example 5 and 9 give
				// "5ft 9in".
				height = String.valueOf(this._profile.heightInFt()) + "ft " + String.valueOf(this._profile.heightInIn()) + "in";
			}
			else
			{
				height = "--";
			}
			this._heightView.setText(height);

			// update weight
			String weight;
			if (this._profile.weightInKg != null)
			{
				weight = String.valueOf(this._profile.weightInLbs()) + "lbs";
			}
			else
			{
				weight = "--";
			}
			this._weightView.setText(weight);

			// Only an exact, case-sensitive "FEMALE" picks the female silhouette; null or any
			// other value gets the male one.
			if (this._profile.gender != null && "FEMALE".contentEquals(this._profile.gender))
			{
				this._silhouetteView.setImageResource(R.drawable.female_silhouette);
			}
			else
			{
				this._silhouetteView.setImageResource(R.drawable.male_silhouette);
			}

			this.updateViewFromVitalStats(context, inflater);
		}
	}

	private void updateViewFromVitalStats(Context context, LayoutInflater inflater)
	{

		// The conditions container is cleared first so repeated calls from the listeners do not
		// stack duplicate rows.
		this.mKnownConditionsContainer.removeAllViews();

		// start heart beat animation
		final AnimationSet heartbeat = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.heartbeat);
		// get up and down animations from AnimationSet.
		final Animation heartbeatUp = heartbeat.getAnimations().get(0);
		// Relies on R.anim.heartbeat being a set whose first child is the up beat and second is
		// the down beat.
		final Animation heartbeatDown = heartbeat.getAnimations().get(1);

		// A factor of 1 keeps the durations from the animation resource; it is used whenever
		// either reading is missing or zero.
		double curDuration = 1;
		/***
		 * Scale the beat by the average of the systolic and diastolic
		 * readings, each relative to a reference value
		 */
		if (this._profile.vitalStats != null && this._profile.vitalStats.bloodPressure.systolic != null && this._profile.vitalStats.bloodPressure.diastolic != null && this._profile.vitalStats.bloodPressure.systolic != 0 && this._profile.vitalStats.bloodPressure.diastolic != 0)
		{

			// Each reading is divided by its scale and then by a ratio, so 120 systolic gives
			// 120/180/0.6667 = 1.0 and 80 diastolic gives 80/110/0.7273 = 1.0.
			double first = (double)this._profile.vitalStats.bloodPressure.systolic / 180 / 0.6666666666666666;
			double second = (double)this._profile.vitalStats.bloodPressure.diastolic / 110 / 0.7272727272727273;
			double average = (first + second) / 2;
			// The factor is the inverse of the average: readings of 150 and 100 give 1.25 each, so
			// durations become 0.8 of the original and the beat runs faster.
			double relativeDynamicValue = 1 / average;

			curDuration = relativeDynamicValue;
		}

		// Scaling is applied to both halves and truncated to whole milliseconds.
		heartbeatUp.setDuration((long)(heartbeatUp.getDuration() * curDuration));
		heartbeatDown.setDuration((long)(heartbeatDown.getDuration() * curDuration));

		heartbeat.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			// Looping is done by hand: each end posts a restart of the same set 10 ms later
			// through a Handler on the calling thread.
			@Override
			public void onAnimationEnd(Animation animation)
			{
				/**
				 * Repeat Animation Method From On Animation End
				 */
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						_heartView.startAnimation(heartbeat);
					}
				}, 10);

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

		});
		// Starts a freshly loaded animation set each time this method runs.
		_heartView.startAnimation(heartbeat);

		// A missing or placeholder vitals record shows dashes, a fixed Cholesterol(130, 60, 70)
		// for the chart and one "no conditions" row.
		if (this._profile.vitalStats == null || this._profile.vitalStats.isPlaceHolder)
		{
			// note: display default values
			this._systolicView.setText("--");
			this._diastolicView.setText("--");
			this._totalView.setText("--");
			this._HDLView.setText("--");
			this._LDLView.setText("--");
			this._triglyceridesView.setText("--");
			this._cholesterolView.setCholesterol(new Cholesterol(130, 60, 70));
			View item = inflater.inflate(R.layout.healthcheck_condition_item, null);
			TextView text = (TextView)item.findViewById(R.id.text);
			text.setText(context.getString(R.string.healthcheck_no_conditions));
			this.mKnownConditionsContainer.addView(item);
		}
		else
		{
			// note: display real values
			this._systolicView.setText(String.valueOf(this._profile.vitalStats.bloodPressure.systolic));
			this._diastolicView.setText(String.valueOf(this._profile.vitalStats.bloodPressure.diastolic));
			this._totalView.setText(String.valueOf(this._profile.vitalStats.cholesterol.total));
			this._HDLView.setText(String.valueOf(this._profile.vitalStats.cholesterol.hdl));
			this._LDLView.setText(String.valueOf(this._profile.vitalStats.cholesterol.ldl));
			this._triglyceridesView.setText(String.valueOf(this._profile.vitalStats.triglycerides));
			this._cholesterolView.setCholesterol(this._profile.vitalStats.cholesterol);

			// An empty list gets a single "no conditions" row; the loop below then adds nothing.
			if (this._profile.vitalStats.medicalConditions.size() == 0)
			{
				View item = inflater.inflate(R.layout.healthcheck_condition_item, null);
				TextView text = (TextView)item.findViewById(R.id.text);
				text.setText(context.getString(R.string.healthcheck_no_conditions));
				this.mKnownConditionsContainer.addView(item);
			}

			for (MedicalCondition medicalCondition : this._profile.vitalStats.medicalConditions)
			{
				View item = inflater.inflate(R.layout.healthcheck_added_condition_item, null);
				TextView text = (TextView)item.findViewById(R.id.text);
				TextView subtext = (TextView)item.findViewById(R.id.subtext);
				text.setText(medicalCondition.title);
				// The subtitle line is hidden rather than left blank when a condition has none.
				if (medicalCondition.subtitle != null)
				{
					subtext.setVisibility(View.VISIBLE);
					subtext.setText(medicalCondition.subtitle);
				}
				else
				{
					subtext.setVisibility(View.GONE);
				}
				this.mKnownConditionsContainer.addView(item);
			}
		}
	}

	// </editor-fold>
}
