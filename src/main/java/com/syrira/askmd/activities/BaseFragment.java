/*
 * Base fragment that applies the app font to its view and manages a progress overlay inside it.
 * showProgress finds or inflates the overlay, then yields to the host activity's overlay when that
 * one is already visible, recording this in progressPaused. pauseProgress and resumeProgress hide
 * and reshow the overlay without discarding it. On stop, the fragment asks the host activity to
 * hide the keyboard.
 */
package com.syrira.askmd.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrira.askmd.R;
import com.syrira.askmd.utilities.FontHelper;

public class BaseFragment extends Fragment {
  private View _progressView;

  /**
   * True while the overlay should be showing but is hidden, either by pauseProgress or because the
   * activity's overlay took precedence.
   */
  public boolean progressPaused;

  @Override
  public void onViewCreated(View view,
                            @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    FontHelper.applyFont(view, getActivity());
  }

  public boolean isShowingProgress() {
    return _progressView != null && _progressView.getVisibility() == View.VISIBLE;
  }

  public void hideProgress() {
    if (_progressView != null)
      _progressView.setVisibility(View.GONE);
    progressPaused = false;
  }

  public void pauseProgress(){
    if (_progressView != null && _progressView.getVisibility() == View.VISIBLE) {
      progressPaused = true;
      _progressView.setVisibility(View.GONE);
    }
  }

  public void resumeProgress(){
    // Reshows any hidden overlay, whether it was hidden by pauseProgress or by hideProgress.
    if (_progressView != null && _progressView.getVisibility() == View.GONE) {
      progressPaused = false;
      _progressView.setVisibility(View.VISIBLE);
    }
  }

  protected void showProgress() {
    ViewGroup root = (ViewGroup) getView();
    if (root == null)
      return;

    ViewGroup contentView = null;
    // The container is the root's first child when that child is a ViewGroup, otherwise a view
    // with id progress_holder. If neither exists, no overlay is created, though progressPaused is
    // still updated below.
    if (root.getChildAt(0) instanceof ViewGroup)
      contentView = (ViewGroup) root.getChildAt(0);
    else
      contentView = (ViewGroup) root.findViewById(R.id.progress_holder);

    if (_progressView == null && contentView != null) {
      _progressView = contentView.findViewById(R.id.progress_view);
      if (_progressView == null) {
        _progressView = LayoutInflater.from(root.getContext()).inflate(R.layout.progress_view, root, false);
        // A progress_holder container gets the overlay as its own child; otherwise the overlay is
        // added to the fragment root so it sits over the first child.
        if (contentView.getId() == R.id.progress_holder)
          contentView.addView(_progressView);
        else
          root.addView(_progressView);
      }
    }
    if (_progressView != null) {
      _progressView.setVisibility(View.VISIBLE);
      _progressView.setClickable(true);
    }

    // Defer to the activity's progress indicator when it is already showing
    Activity activity = getActivity();
    if (activity instanceof BaseActivity) {
      final BaseActivity baseActivity = (BaseActivity) activity;
      if (baseActivity.isShowingProgress()) {
        if (_progressView != null)
          _progressView.setVisibility(View.GONE);
        progressPaused = true;
        return;
      }
    }

    progressPaused = false;
  }

  @Override
  public void onStop() {
    super.onStop();
    // Assumes the host is a BaseActivity, since the cast is made before the null check.
    BaseActivity activity = (BaseActivity) getActivity();
    if (activity != null)
      ((BaseActivity) getActivity()).hideKeyboard();
  }
}
