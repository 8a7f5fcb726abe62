/*
 * Activity base that adds an edit mode, shown as a support action mode, whose menu has a remove
 * item that calls back to the caller. startEditMode starts the mode and tells an EditModeListener
 * when it starts and ends, and finishEditMode ends it from code. _inEditMode and _editMode track
 * the live mode and are reset in onDestroyActionMode however the mode ends.
 */
package com.syrira.askmd.activities;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.syrira.askmd.R;
import com.syrira.askmd.services.fonts.FontSpan;
import com.syrira.askmd.services.fonts.FontStyle;
import com.syrira.askmd.services.fonts.FontWeight;

public class EditActivity extends BaseActivity {
  public interface EditModeListener {
    void editModeStarted();

    void editModeFinished();
  }

  /**
   * Font span for the action mode title, created in onCreate and applied by setEditModeTitle.
   */
  private FontSpan _actionModeFontSpan;

  protected ActionMode _editMode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    _actionModeFontSpan = new FontSpan(R.array.ProximaNova, FontStyle.NORMAL, FontWeight.REGULAR);
    super.onCreate(savedInstanceState);
  }

  private boolean _inEditMode;

  /**
   * editModeListener is called unconditionally, so it must be non-null. A null removeListener
   * hides the remove item.
   */
  public void startEditMode(final EditModeListener editModeListener, final MenuItem.OnMenuItemClickListener removeListener) {
    // Set before the mode starts, so inEditMode is already true while the callbacks run.
    _inEditMode = true;
    _editMode = this.startSupportActionMode(new ActionMode.Callback() {
      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        _inEditMode = true;
        mode.getMenuInflater().inflate(R.menu.edit_menu, menu);
        MenuItem remove = menu.findItem(R.id.remove);
        if (remove != null && removeListener == null)
          remove.setVisible(false);
        editModeListener.editModeStarted();
        return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework that the menu did not change.
        return false;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
        // Runs however the mode ends: close button, back, or finish(). _inEditMode is cleared here
        // too.
        _inEditMode = false;
        _editMode = null;
        editModeListener.editModeFinished();
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
          case R.id.remove:
            // The remove click is consumed even without a listener. With a listener, the mode is
            // closed after the callback, which in turn triggers editModeFinished.
            if (removeListener != null) {
              removeListener.onMenuItemClick(item);
              mode.finish();
            }
            return true;
          default:
            return false;
        }
      }
    });

    // Looked up after the mode starts, so the close button can be found once the mode's view
    // exists; when it is not found, the default icon stays.
    ImageView v = (ImageView) findViewById(R.id.action_mode_close_button);
    if (v != null)
      v.setImageResource(R.drawable.actionbar_cancel);
  }

  public void finishEditMode() {
    // Cleared at once; finish() then runs onDestroyActionMode, which clears the flag again, nulls
    // _editMode and notifies the listener.
    _inEditMode = false;
    if (_editMode != null)
      _editMode.finish();
  }

  public void setEditModeTitle(CharSequence text) {
    // Does nothing outside edit mode; otherwise the text is wrapped in the action mode font span.
    if (_editMode != null) {
      SpannableString span = new SpannableString(text);
      span.setSpan(_actionModeFontSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      _editMode.setTitle(span);
    }
  }

  public boolean inEditMode() {
    return _inEditMode;
  }
}
