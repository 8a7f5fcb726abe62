/*
 * Collects a recipient's name and email, typed in or picked from the contacts app, plus a provider
 * flag, and emails the current consultation through ConsultationManager. A shared text watcher
 * keeps Send enabled only while both fields hold text, and Send then checks the email pattern
 * before sending. Picking a contact first asks for READ_CONTACTS on API 23 and up and resumes from
 * onRequestPermissionsResult once it is granted. The picked row fills the hidden edit fields and
 * shows a read-only contact card, which clearContact reverses. A failed send opens a dialog whose
 * positive button retries and whose negative button closes the activity.
 */
package com.syrira.askmd.activities.consultation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.models.consultation.Consultation;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.utilities.ErrorDialogHelper;

/**
 * Activity for allowing user to input the name and email address of a recipient.
 */

public class ShareConsultationActivity extends BaseActivity {

  /**
   * Request code that onActivityResult matches to recognise the contact picker's result.
   */
  private static final int RESULT_PICK_CONTACT = 0x11c;
  /**
   * Request code that onRequestPermissionsResult matches to resume picking after the permission
   * prompt.
   */
  private static final int READ_CONTACTS_PERMISSION_REQUEST = 1000;


  // Private Members
  private View mFieldContainer;
  private EditText mNameField;
  private TextView mErrorLabel;
  private EditText mEmailField;
  private CheckedTextView mPhysicianFlag;
  private View mContactContainer;
  private TextView mNameView;
  private TextView mEmailView;
  private Button mSendButton;

  /**
   * Read once in onCreate from the shared ConsultationManager, so the consultation sent is
   * whichever one the manager held when this screen was created.
   */
  private Consultation mConsultation;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.consultation_results_share_activity);
    setToolBar(true);

    setActionBarTitle(getString(R.string.action_share));

    mConsultation = ConsultationManager.consultManagerInstance.consultation;

    mFieldContainer = findViewById(R.id.fieldContainer);
    mNameField = (EditText) findViewById(R.id.nameField);
    mErrorLabel = (TextView) findViewById(R.id.errorLabel);
    mEmailField = (EditText) findViewById(R.id.emailField);
    mContactContainer = findViewById(R.id.contactContainer);
    mNameView = (TextView) findViewById(R.id.name);
    mEmailView = (TextView) findViewById(R.id.email);

    ImageButton clearContactButton = (ImageButton) findViewById(R.id.clearContactButton);
    clearContactButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        clearContact();
      }
    });

    mPhysicianFlag = (CheckedTextView) findViewById(R.id.physicianFlag);
    mPhysicianFlag.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The click handler flips the checked state itself; the value is read only in
        // sendConsultation as the provider flag.
        mPhysicianFlag.setChecked(!mPhysicianFlag.isChecked());
      }
    });

    mSendButton = (Button) findViewById(R.id.sendButton);
    mSendButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The label is hidden first and validateForm shows it again only if the email still fails,
        // so a corrected address clears an earlier error.
        mErrorLabel.setVisibility(View.GONE);

        if (validateForm()) {
          sendConsultation();
        }
      }
    });

    // One watcher serves both fields, and setText in setContact and clearContact also fires it, so
    // the Send button follows programmatic changes as well as typing.
    TextWatcher watcher = new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };

    mNameField.addTextChangedListener(watcher);
    mEmailField.addTextChangedListener(watcher);
  }

  /**
   * Only the email is checked here; the name just has to be non-empty, which updateSendButton
   * already enforces before Send can be pressed.
   */
  private boolean validateForm() {
    boolean valid = false;

    if (isEmailValid(mEmailField.getText())) {
      mErrorLabel.setVisibility(View.GONE);
      valid = true;
    }
    else {
      mErrorLabel.setVisibility(View.VISIBLE);
    }

    return valid;
  }

  private boolean isEmailValid(CharSequence email) {
    return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = true;

    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        break;

      case R.id.action_pick_contact:
        pickContact();
        break;

      default:
        handled = super.onOptionsItemSelected(item);
        break;
    }

    return(handled);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.consultation_share_menu, menu);

    return(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == RESULT_PICK_CONTACT && resultCode == RESULT_OK) {

      String name;
      String email;

      // The picker was started on the Email content URI, so this is the URI of one email data row
      // rather than of a contact.
      Uri contactUri = data.getData();

      CursorLoader loader = new CursorLoader(this);
      loader.setUri(ContactsContract.CommonDataKinds.Email.CONTENT_URI);
      loader.setProjection(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});
      loader.setSelection(BaseColumns._ID + "=?");
      // The row's id is the URI's last path segment, e.g. a URI ending in /42 selects _ID = 42 in
      // the Email table.
      loader.setSelectionArgs(new String[]{contactUri.getLastPathSegment()});

      // Calling loadInBackground directly runs the query synchronously on the current thread
      // instead of through a LoaderManager.
      Cursor cursor = loader.loadInBackground();

      int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
      int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

      // With no matching row, no fields are filled and only the message dialog is shown.
      if (cursor.moveToFirst()) {
        name = cursor.getString(nameIndex);
        email = cursor.getString(emailIndex);

        setContact(name, email);
      }
      else {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.share_no_email_permission));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });

        builder.create().show();
      }

      cursor.close();
    }
  }

  private void updateSendButton() {
    String name = mNameField.getText().toString();
    String email = mEmailField.getText().toString();

    // Whitespace-only text counts as non-empty here; the email pattern check on Send catches it
    // for the email field.
    mSendButton.setEnabled(!name.isEmpty() && !email.isEmpty());
  }

  private void pickContact() {
    // When permission is missing, the request is issued and nothing else happens now;
    // onRequestPermissionsResult calls pickContact again after a grant.
    if (this.mayRequestContacts()) {

      Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
      intent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);

      // resolveActivity returns null when no installed app handles the pick intent, so the dialog
      // replaces a failed launch.
      if (intent.resolveActivity(getPackageManager()) != null) {
        startActivityForResult(intent, RESULT_PICK_CONTACT);
      }
      else {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.share_no_contact_app));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {

          }
        });

        builder.create().show();
      }
    }
  }

  private boolean mayRequestContacts() {

    boolean enabled = true;

    // Below API 23 permissions are granted at install time, so this always returns true there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

      if (this.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

        this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSION_REQUEST);
        enabled = false;
      }
    }

    return(enabled);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == READ_CONTACTS_PERMISSION_REQUEST) {

      // Only one permission is requested, so a grant gives exactly one result; a denial or an
      // empty result array (an interrupted prompt) leaves the screen as it is.
      if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        pickContact();
      }
    }
  }

  /**
   * The hidden edit fields remain the source that sendConsultation reads, so they must be filled
   * even while only the contact card is shown.
   */
  private void setContact(String name, String email) {
    mNameField.setText(name);
    mEmailField.setText(email);

    // Hide entry fields and display cancel button
    mFieldContainer.setVisibility(View.GONE);

    mNameView.setText(name);
    mEmailView.setText(email);

    mContactContainer.setVisibility(View.VISIBLE);
  }

  /**
   * Emptying both fields fires the watcher, which disables Send until new text is entered.
   */
  private void clearContact() {
    mNameField.setText("");
    mEmailField.setText("");

    // Show entry fields and hide cancel button
    mFieldContainer.setVisibility(View.VISIBLE);

    mNameView.setText("");
    mEmailView.setText("");

    mContactContainer.setVisibility(View.GONE);
  }

  private void sendConsultation() {
    // When offline, the service is not called; the error dialog offers a retry that runs this
    // check again.
    if (NetworkManager.instance.isOnline()) {
      String name = mNameField.getText().toString();
      String email = mEmailField.getText().toString();
      boolean isProvider = mPhysicianFlag.isChecked();

      ConsultationManager.consultManagerInstance.emailConsultation(
          this.mConsultation,
          name,
          email,
          isProvider,
          new ServiceClientCompletion<ResponseResult>() {
            @Override
            public void onCompletion(ServiceResultStatus coreDataLoadStatus,
                                     int statusCode,
                                     ResponseResult responseResult) {

              // CANCELLED is handled like SUCCESS and closes the screen without showing an error.
              if (coreDataLoadStatus == ServiceResultStatus.SUCCESS ||
                  coreDataLoadStatus == ServiceResultStatus.CANCELLED) {

                finish();
              }
              else {
                handleUnknownError();
              }
            }
          },
          this);
    }
    else {
      handleNoConnectionError();
    }
  }

  /**
   * The positive button calls sendConsultation again, which re-reads the current fields and
   * network state; the negative button closes the activity.
   */
  private void handleError(final String message) {

    ErrorDialogHelper.handleError(message, this, new ErrorDialogHelper.ButtonClickListener() {

      @Override
      public void positiveButtonClicked(DialogInterface dialog, int which) {
        sendConsultation();
      }

      @Override
      public void negativeButtonClicked(DialogInterface dialog, int which) {
        finish();
      }
    });
  }

  private void handleNoConnectionError() {
    handleError(getString(R.string.no_connection_message));
  }

  private void handleUnknownError() {
    handleError(getString(R.string.unknown_error_message));
  }
}
