/*
 * Shows an onboarding walkthrough of six slides in a swipeable pager and keeps it in step with a
 * row of radio-button indicators. Swiping checks the matching indicator in onPageSelected, and
 * checking an indicator moves the pager in the group's change listener. This works because each
 * indicator button's id is set to its slide index. Started without extras, the activity hides the
 * action bar and wires the login and sign-up buttons; started with extras, it hides those buttons
 * and the divider and can take its title from TITLE_KEY. The inner adapter builds each slide
 * fragment on demand from one drawable and two string resources.
 */
package com.syrira.askmd.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.OnboardingFragmentActivity;
import com.syrira.askmd.utilities.TrackingHelper;

public class WelcomeActivity extends OnboardingFragmentActivity {
  /**
   * Intent extra key; when the extras contain it, its string becomes the action bar title.
   */
  public static final String TITLE_KEY = "title-key";

  /**
   * Pages and indicator buttons both run from 0 to SLIDE_COUNT - 1, so the pager only asks getItem
   * for positions 0 to 5.
   */
  private static final int SLIDE_COUNT = 6;
  /**
   * These indexes serve both as pager positions in getItem and as radio button ids, because each
   * indicator's id is set to its loop index.
   */
  private static final int WELCOME_SLIDE_INDEX = 0;
  private static final int SYMPTOMS_SLIDE_INDEX = 1;
  private static final int HONEYCOMB_SLIDE_INDEX = 2;
  private static final int RESULTS_SLIDE_INDEX = 3;
  private static final int PHYSICIANS_SLIDE_INDEX = 4;
  private static final int SUMMARY_SLIDE_INDEX = 5;

  private ViewPager _welcomeSlidePager;
  private RadioGroup _welcomeSlideIndicator;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.onboarding_welcome_activity);

    setToolBar(true);

    _welcomeSlidePager = (ViewPager) findViewById(R.id.slidePager);

    WelcomeSlidePagerAdapter welcomeSliderPagerAdapter = new WelcomeSlidePagerAdapter(getSupportFragmentManager());

    _welcomeSlidePager.setAdapter(welcomeSliderPagerAdapter);

    // This listener uses _welcomeSlideIndicator, which is only assigned further down, so that
    // field must be set before any page change is delivered.
    _welcomeSlidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        _welcomeSlideIndicator.check(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    _welcomeSlideIndicator = (RadioGroup) findViewById(R.id.slideIndicator);

    // Inflating with attachToRoot true returns the group rather than the new button, so the button
    // is fetched as the group's last child.
    for (int i = 0; i < SLIDE_COUNT; i++) {
      getLayoutInflater().inflate(R.layout.onboarding_welcome_slide_indicator_button, _welcomeSlideIndicator, true);

      RadioButton indicatorButton = (RadioButton) _welcomeSlideIndicator.getChildAt(_welcomeSlideIndicator.getChildCount() - 1);

      // With id equal to the slide position, checkedId can go straight to setCurrentItem and the
      // page position can go straight to check, with no lookup in either direction.
      indicatorButton.setId(i);
    }

    // The first check happens before the change listener is attached, so it does not move the
    // pager, which already starts at slide 0.
    _welcomeSlideIndicator.check(WELCOME_SLIDE_INDEX);

    _welcomeSlideIndicator.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        _welcomeSlidePager.setCurrentItem(checkedId);
      }
    });


    View loginButton = findViewById(R.id.loginButton);
    View signUpButton = findViewById(R.id.signUpButton);

    // A null extras bundle selects the full entry mode with login and sign-up. Any extras bundle,
    // even one without TITLE_KEY, hides the buttons and divider.
    Bundle bundle = getIntent().getExtras();
    if (bundle == null) {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.hide();
      }

      loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
          startActivity(intent);
        }
      });

      signUpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
          startActivity(intent);
        }
      });
    } else {
      loginButton.setVisibility(View.GONE);
      signUpButton.setVisibility(View.GONE);

      findViewById(R.id.welcome_divider).setVisibility(View.GONE);

      if (bundle.containsKey(TITLE_KEY)) {
        setActionBarTitle(bundle.getString(TITLE_KEY));
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Reports the same state label on every resume, not only on first creation.
    TrackingHelper.trackCustomAppState("Welcome");
  }

  private class WelcomeSlidePagerAdapter extends FragmentStatePagerAdapter {
    WelcomeSlidePagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {

      // The zeros remain only for a position outside 0 to 5, and getCount keeps the pager from
      // asking for one.
      int graphic = 0;
      int title = 0;
      int subtitle = 0;

      switch (position) {
        case WELCOME_SLIDE_INDEX: {
          graphic = R.drawable.welcome_graphic_01;
          title = R.string.welcome_title;
          subtitle = R.string.welcome_subtitle;
          break;
        }
        case SYMPTOMS_SLIDE_INDEX: {
          graphic = R.drawable.welcome_graphic_02;
          title = R.string.symptoms_title;
          subtitle = R.string.symptoms_subtitle;
          break;
        }
        case HONEYCOMB_SLIDE_INDEX: {
          graphic = R.drawable.welcome_graphic_03;
          title = R.string.honeycomb_title;
          subtitle = R.string.honeycomb_subtitle;
          break;
        }
        case RESULTS_SLIDE_INDEX: {
          graphic = R.drawable.welcome_graphic_04;
          title = R.string.results_title;
          subtitle = R.string.results_subtitle;
          break;
        }
        case PHYSICIANS_SLIDE_INDEX: {
          graphic = R.drawable.welcome_graphic_05;
          title = R.string.physicians_title;
          subtitle = R.string.physicians_subtitle;
          break;
        }
        case SUMMARY_SLIDE_INDEX: {
          graphic = R.drawable.welcome_graphic_06;
          title = R.string.summary_title;
          subtitle = R.string.summary_subtitle;
          break;
        }
      }

      // Only resource ids are passed, as fragment arguments, so a fragment that
      // FragmentStatePagerAdapter restores from saved state can render again without this adapter.
      Bundle args = new Bundle();
      args.putInt(WelcomeSlideFragment.GRAPHIC_KEY, graphic);
      args.putInt(WelcomeSlideFragment.TITLE_KEY, title);
      args.putInt(WelcomeSlideFragment.SUBTITLE_KEY, subtitle);

      WelcomeSlideFragment fragment = new WelcomeSlideFragment();
      fragment.setArguments(args);

      return fragment;
    }

    @Override
    public int getCount() {
      return SLIDE_COUNT;
    }
  }
}
