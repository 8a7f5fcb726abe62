/*
 * Base screen for the app's activities. It reports screen visibility to TrackingHelper on resume
 * and pause, sets up location and fonts on creation, and wires a toolbar whose title and subtitle
 * share one font span. A static counter, shared by every instance, tracks how many activities are
 * active. When the count drops to zero the time is recorded, and when the first activity becomes
 * active again after a long enough absence a security PIN check is shown. It also offers a
 * progress overlay, keyboard helpers and a static switch that hides every options menu item.
 */
package com.syrira.askmd.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Debug;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.pushio.manager.tasks.PushIOListener;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.common.SecurityPinActivity;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.services.fonts.FontSpan;
import com.syrira.askmd.services.fonts.FontStyle;
import com.syrira.askmd.services.fonts.FontWeight;
import com.syrira.askmd.utilities.FontHelper;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.TrackingHelper;

@SuppressLint("InflateParams")
public class BaseActivity extends AppCompatActivity implements PushIOListener {
  private boolean mDisplayHomeAsUpEnabled = false;
  private View _progressView;
  private FontSpan _actionBarFontSpan;

  /**
   * Number of activities reported active through onActivityActiveChanged; zero means the app is
   * treated as being in the background.
   */
  private static volatile int _activeActivityCount;
  /**
   * Static, so calling showOverflow on any activity affects the menus of every activity.
   */
  private static boolean _wasInBackground = false, displayOverflow = true;
  private static long _sentToBackground;
  private static int _securityTimeoutMinutes = 2;
  /**
   * Derived once from the minutes value: 2 * 60000 = 120000 ms. Changing _securityTimeoutMinutes
   * later does not update it.
   */
  private static int _securityTimeoutMS = _securityTimeoutMinutes * 60000;


  @Override
  protected void onPause() {
    super.onPause();
    TrackingHelper.stopActivity();
  }

  @Override
  protected void onResume() {
    super.onResume();
    TrackingHelper.startActivity(this);
  }
  /**
   * Callers report each activity becoming active (true) or inactive (false), and the shared
   * counter decides when the app moves between foreground and background.
   */
  public static void onActivityActiveChanged(Activity activity, boolean active) {
    if (active) {
      ++_activeActivityCount;
      // Only the first activity to become active after the count reached zero is treated as a
      // return from background. Example: sent to background at 0 ms and back at 150000 ms gives
      // 150000 > 120000, so if a PIN is set, any existing PIN wall is dismissed and a fresh
      // validation screen is shown over this activity.
      if (_wasInBackground && _activeActivityCount == 1) {
        _wasInBackground = false;
        long backgroundDuration = System.currentTimeMillis() - _sentToBackground;
        if (backgroundDuration > _securityTimeoutMS && ProfileManager.getInstance().hasSecurityPin()) {
          if (SecurityPinActivity.getCurrentPinWall() != null) {
            SecurityPinActivity.getCurrentPinWall().dismiss();
          }
          SecurityPinActivity.show(activity, SecurityPinActivity.Mode.ValidatePin, true);
        }
        if (Debug.isDebuggerConnected()) {
          Toast.makeText(activity.getApplicationContext(), "App is in foreground", Toast.LENGTH_SHORT).show();
        }
      }
    } else {
      // Clamped at zero so an unmatched inactive report cannot drive the count negative and delay
      // the next foreground detection.
      _activeActivityCount = Math.max(0, _activeActivityCount - 1);

      if (_activeActivityCount == 0) {
        _wasInBackground = true;
        _sentToBackground = System.currentTimeMillis();
        if (Debug.isDebuggerConnected()) {
          Toast.makeText(activity.getApplicationContext(), "App is Going to Background", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Location setup runs only once per process, done by whichever activity is created first.
    if (!LocationProvider.isInitialized())
      LocationProvider.initialize(this);

    View contentView = findViewById(android.R.id.content);
    if (contentView != null) {
      FontHelper.applyFont(contentView, this.getApplicationContext());
    }
  }

  /**
   * Call this after the layout containing R.id.toolbar is set. It also creates the font span that
   * setActionBarTitle and setActionBarSubtitle apply, so call it before them.
   */
  protected void setToolBar(boolean displayHomeAsUpEnabled) {
    mDisplayHomeAsUpEnabled = displayHomeAsUpEnabled;
    Toolbar tb = (Toolbar) this.findViewById(R.id.toolbar);
    this.setSupportActionBar(tb);
    ActionBar actionBar = this.getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      if (displayHomeAsUpEnabled)
        actionBar.setDisplayHomeAsUpEnabled(true);
      _actionBarFontSpan = new FontSpan(R.array.ProximaNova, FontStyle.NORMAL, FontWeight.REGULAR);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The up arrow is handled here only when setToolBar enabled it; otherwise the framework's
        // default handling runs.
        if (mDisplayHomeAsUpEnabled) {
          onActionBarBackPressed();
          return true;
        }
        return super.onOptionsItemSelected(item);
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public boolean isShowingProgress() {
    return _progressView != null && _progressView.getVisibility() == View.VISIBLE;
  }

  public void hideProgress() {
    if (_progressView != null)
      _progressView.setVisibility(View.GONE);
  }

  /**
   * Reuses a progress_view already in the layout, or inflates one and adds it on top of the
   * content root. The view is cached, so later calls only make it visible again.
   */
  public void showProgress() {
    ViewGroup root = (ViewGroup) findViewById(android.R.id.content);    
    if (_progressView == null) {
      _progressView = findViewById(R.id.progress_view);
      if (_progressView == null) {
        _progressView = this.getLayoutInflater().inflate(R.layout.progress_view, null);
        root.addView(_progressView);
      }
      // Clickable so that taps on the overlay are consumed instead of reaching the views beneath
      // it.
      _progressView.setClickable(true);
    }
    _progressView.setVisibility(View.VISIBLE);
  }

  public void hideActionBarSubTitleTitle() {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setSubtitle(null);
    }
  }

  public void setActionBarTitle(CharSequence text) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (text != null) {
        SpannableString span = new SpannableString(text);
        span.setSpan(_actionBarFontSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(span);
      } else {
        actionBar.setTitle(null);
      }
    }
  }

  public void setActionBarSubtitle(CharSequence text) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      if (text != null) {
        SpannableString span = new SpannableString(text);
        span.setSpan(_actionBarFontSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setSubtitle(span);
      } else {
        actionBar.setSubtitle(null);
      }
    }
  }

  public void hideKeyboard() {
    hideKeyboard(getCurrentFocus());
  }

  /**
   * Does nothing when no view is given, for example when nothing has focus.
   */
  protected void hideKeyboard(View view) {
    if (view != null) {
      InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

      mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  public void showKeyboard() {
    InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    // toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
    // shown can hide it.
    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
  }

  protected void onActionBarBackPressed() {
    onBackPressed();
  }

  /**
   * Both push callbacks are empty here; subclasses can override them.
   */
  @Override
  public void onPushIOError(String msg) {
  }

  @Override
  public void onPushIOSuccess() {
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // When overflow is off, every menu item is hidden; when it is on, items keep whatever
    // visibility they already have.
    if (!displayOverflow) {
      final int count = menu.size();
      for (int i = 0; i < count; i++) {
        menu.getItem(i).setVisible(displayOverflow);
      }
      return true;
    }
    return true;
  }
  public void showOverflow(boolean show)
  {
    displayOverflow=show;
  }
}
