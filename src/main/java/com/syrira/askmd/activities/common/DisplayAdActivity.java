/*
 * Displays an ad page in a WebView with JavaScript on, and loads the link passed in the launching
 * intent only once a network connection is confirmed. Navigation is steered by scheme: tel: links
 * open the dialer, http(s) links load in place or in an external browser, and askmd: links start a
 * flow that saves the current consultation, shares it with an organisation and then places a phone
 * call. That flow passes through location and permission callbacks and server completions, and
 * each of them re-enters shareConsultationAndMakeCall. The target number and organisation id are
 * kept in fields between those steps.
 */
package com.syrira.askmd.activities.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.managers.ConsultationManager;
import com.syrira.askmd.managers.NetworkManager;
import com.syrira.askmd.managers.ProfileManager;
import com.syrira.askmd.models.consultation.ConsultSummary;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;
import com.syrira.askmd.utilities.ErrorDialogHelper;
import com.syrira.askmd.utilities.LocationAvailableListener;
import com.syrira.askmd.utilities.LocationProvider;
import com.syrira.askmd.utilities.PermissionHelper;
import com.syrira.askmd.utilities.StringHelper;
import com.syrira.askmd.utilities.TrackingHelper;

import java.util.Locale;

import net.hockeyapp.android.ExceptionHandler;

@SuppressLint("SetJavaScriptEnabled")
public class DisplayAdActivity extends BaseActivity implements LocationAvailableListener
{
    /**
     * Intent extra key for the page address to load. A missing extra leaves _url null, which
     * loadLink reports as an unknown error.
     */
    public static final String URL = "url";

    private WebView _webView;
    private String _url;

    /**
     * These hold the askmd: link's dial target and organisation id across the asynchronous steps,
     * because the flow is re-entered from callbacks that receive no arguments.
     */
    private Uri _number;
    private String _organisationId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_ad_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            _url = extras.getString(DisplayAdActivity.URL);
        }

        _webView = (WebView) findViewById(R.id.webView);
        _webView.getSettings().setJavaScriptEnabled(true);
        _webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        _webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Logs _url, the address the screen was opened with, for every page that finishes,
                // including later pages reached by navigation.
                TrackingHelper.trackCustomAppState(String.format("Ad opened: %s", _url));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // tel: links hand off to the dialer with the number filled in. ACTION_DIAL only
                // opens the dialer and needs no call permission.
                if (url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                }
                else if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    //The url contains urloutsideapp call external browser
                    if (url.contains("urloutsideapp"))
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    }
                    else
                    {
                        view.loadUrl(url);
                    }

                }
                else if (url.startsWith("askmd:"))
                {
                    // The link must have at least three &-separated parts. For example,
                    // "askmd:x&tel=5551234&org_id=42" gives params[1] "tel=5551234", which becomes
                    // the URI "tel:5551234" by replacing '=' with ':'. It also gives params[2]
                    // "org_id=42", which is stripped to "42".
                    String[] params =  url.split("&");
                    final Uri number = Uri.parse(params[1].replaceAll("=",":"));
                    final String organisationId = params[2].replaceAll("org_id=","");
                    new AlertDialog.Builder(DisplayAdActivity.this)
                            .setMessage(String.format("Share your consultation and call %s?", number.getSchemeSpecificPart()))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The number and id are stored only once the user confirms,
                                    // and the progress indicator stays up until a later step hides
                                    // it.
                                    showProgress();
                                    _number = number;
                                    _organisationId = organisationId;
                                    shareConsultationAndMakeCall();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }

                // Returning true for every scheme means the WebView never navigates on its own.
                // http and https pages load only through the explicit loadUrl above, and any other
                // scheme is dropped.
                return true;
            }
        });

        loadLink();
    }

    @Override
    public void onBackPressed()
    {
        // Back walks the WebView's own history first and leaves the screen only when there is no
        // earlier page.
        if (_webView.canGoBack())
        {
            _webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    //initiates a call to the number taken from an askmd: link
    private void makeCall()
    {
        // ACTION_CALL dials straight away and needs CALL_PHONE. A SecurityException raised when
        // that permission is missing is swallowed, so the call simply does not happen.
        Intent intent = new Intent(Intent.ACTION_CALL, _number);
        try
        {
            startActivity(intent);
        }
        catch(SecurityException e)
        {
        }
    }

    //used by askmd: to initiate a call, after sharing consultation with the call center
    private void shareConsultationAndMakeCall()
    {
        //check if location access permission is not already there for the app, and prompt the user's permission if there's no access
        if(PermissionHelper.getPermissionIfNeeded(DisplayAdActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, PermissionHelper.permissionCallbackId.REQUEST_LOCATION, getString(R.string.location_permission_rationale)))
        {
            try
            {
                //check if we have a cached location
                final Location loc = LocationProvider.getLastLocation();

                //if we don't have a location from the location service
                if(loc == null)
                {
                    //check if the location service has not been initialized
                    if(!(LocationProvider.isInitialized()) && !LocationProvider.isInitialized())
                    {
                        //get fresh location from the location service; the flow resumes in onLocationAvailable
                        LocationProvider.initialize(this, this);
                        // Returning here pauses the flow until onLocationAvailable or
                        // onLocationServicesDisable continues or ends it. If there is no cached
                        // location but the provider is already initialized, the flow goes on
                        // without setting a location.
                        return;
                    }
                }
                else
                {
                    // Set the location for the current consult.  Formatted latitude,longitude
                    ConsultationManager.consultManagerInstance.consultation.consultSummary.location = String.format(Locale.US, "%g,%g", loc.getLatitude(), loc.getLongitude());
                }

                // The account id is read once here and captured by both server callbacks below.
                final String accountId = ProfileManager.getInstance().getAccountId();
                // A failed save or share offers to try again, or stops
                final ErrorDialogHelper.ButtonClickListener retryOrStop = new ErrorDialogHelper.ButtonClickListener()
                {
                    @Override
                    public void positiveButtonClicked(DialogInterface dialog, int which)
                    {
                        // Retry restarts the whole flow, so the consultation is saved again before
                        // it is shared.
                        shareConsultationAndMakeCall();
                    }

                    @Override
                    public void negativeButtonClicked(DialogInterface dialog, int which)
                    {
                        // Stop only hides the progress indicator, and the ad page stays open.
                        hideProgress();
                    }
                };
                // Save the edits to the server
                SyriraClient.getSharedInstance().editDocumentForConsult(accountId, ConsultationManager.consultManagerInstance.consultation, ConsultSummary.ConsultSummaryDocumentType.UserDoc, new ServiceClientCompletion<ResponseResult>()
                {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                    {
                        //if consultation is updated, share the consultation
                        if(serviceResultStatus == ServiceResultStatus.SUCCESS)
                        {
                            //now share the consultation
                            SyriraClient.getSharedInstance().shareConsultation(accountId,
                                    ConsultationManager.consultManagerInstance.consultation.consultSummary.userDocID, _organisationId, "group", new ServiceClientCompletion<ResponseResult>()
                            {
                                @Override
                                public void onCompletion(ServiceResultStatus serviceResultStatus, int responseCode, ResponseResult resultValue)
                                {
                                    // Sharing runs only after the save succeeds, and it sends the
                                    // consultation's userDocID to the organisation taken from the
                                    // askmd: link. A failure in either step shows the same
                                    // retry/stop dialog.
                                    if (serviceResultStatus == ServiceResultStatus.SUCCESS)
                                    {
                                            // When the helper returns false, the call is placed
                                            // only from the REQUEST_CALL_PHONE branch of
                                            // onRequestPermissionsResult.
                                            if(PermissionHelper.getPermissionIfNeeded(DisplayAdActivity.this, Manifest.permission.CALL_PHONE, PermissionHelper.permissionCallbackId.REQUEST_CALL_PHONE, StringHelper.getStringResource(R.string.phone_permission_rationale)))
                                            {
                                                hideProgress();
                                                // onBackPressed goes back one page in the WebView if
                                                // it can, and otherwise closes the screen, before
                                                // the call intent starts.
                                                DisplayAdActivity.this.onBackPressed();
                                                makeCall();
                                            }
                                    }
                                    else
                                    {
                                        ErrorDialogHelper.handleError(getString(R.string.unknown_error_message), DisplayAdActivity.this, retryOrStop);
                                    }
                                }
                            });
                        }
                        else
                        {
                            ErrorDialogHelper.handleError(getString(R.string.unknown_error_message), DisplayAdActivity.this, retryOrStop);
                        }
                    }
                });
            }
            catch(ConsultSummary.InvalidDocumentTypeException invalidDoc)
            {
                // An invalid document type is recorded through the crash reporter's exception
                // handler, and the flow ends without a dialog.
                ExceptionHandler.saveException(invalidDoc, null);
            }
        }
    }

    private void loadLink()
    {
        // Checking connectivity first gives a specific no-connection message instead of a WebView
        // error page. Both error dialogs either retry through loadLink or close the screen.
        if (NetworkManager.instance.isOnline())
        {
            if (!StringHelper.isNullOrEmpty(_url))
            {
                _webView.loadUrl(_url);
            }
            else
            {
                this.handleUnknownError();
            }
        }
        else
        {
            this.handleNoConnectionError();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The helper's in-progress flag is cleared first, whatever the outcome.
        PermissionHelper.isRequestingPermissions = false;
        // Request codes are looked up as ordinals of permissionCallbackId, so they must match the
        // enum order. Codes outside its range throw.
        PermissionHelper.permissionCallbackId reqId = PermissionHelper.permissionCallbackId.values()[requestCode];
        switch (reqId)
        {
            case REQUEST_LOCATION:

                //if location permission was granted, share consultation to the call center and then make a call
                // If request is cancelled, the result arrays are empty
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // A grant re-enters the flow from the start, which now passes the permission
                    // check.
                    shareConsultationAndMakeCall();
                }
                else
                {
                    // A denial or cancelled request only hides the progress indicator.
                    hideProgress();
                }
                break;
            case REQUEST_CALL_PHONE:

                // If request is cancelled, the result arrays are empty
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    hideProgress();
                    // Here the screen is finished outright rather than stepping back through
                    // WebView history, as the in-flow path does.
                    this.supportFinishAfterTransition();
                    makeCall();
                }
                else
                {
                    hideProgress();
                }
                break;
        }
    }

    private void handleError(String error)
    {
        // Retry reruns loadLink, which may show this dialog again, and the other button closes the
        // activity.
        ErrorDialogHelper.handleError(error, DisplayAdActivity.this, new ErrorDialogHelper.ButtonClickListener()
        {
            @Override
            public void positiveButtonClicked(DialogInterface dialog, int which)
            {
                loadLink();
            }

            @Override
            public void negativeButtonClicked(DialogInterface dialog, int which)
            {
                finish();
            }
        });
    }

    private void handleNoConnectionError()
    {
        handleError(getString(R.string.no_connection_message));
    }

    private void handleUnknownError()
    {
        handleError(getString(R.string.unknown_error_message));
    }

    @Override
    public void onLocationAvailable()
    {
        // Resumes the flow that was paused while the location provider started.
        shareConsultationAndMakeCall();
    }

    @Override
    public void onLocationServicesDisable()
    {
        // Disabled location services end the flow: the user is told to enable them and the
        // progress indicator is hidden, with nothing saved or shared.
        Toast.makeText(this, "Location Services are disabled. Please enable them.", Toast.LENGTH_LONG).show();
        hideProgress();
    }
}
