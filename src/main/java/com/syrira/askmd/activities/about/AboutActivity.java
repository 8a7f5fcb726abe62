/*
 * Shows the app's About screen: the installed version name and three tappable policy links, each
 * built from a whole-string link span plus a teal colour span. Each visit is reported to tracking
 * on resume, and the toolbar's home button steps back through fragments before it closes the
 * screen.
 */
package com.syrira.askmd.activities.about;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.widget.TextView;

import com.syrira.askmd.R;
import com.syrira.askmd.activities.BaseActivity;
import com.syrira.askmd.controls.URLSpanNoUnderline;
import com.syrira.askmd.utilities.TrackingHelper;

public class AboutActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);
        setToolBar(true);
        setActionBarTitle(getString(R.string.action_about));

        TextView version = (TextView)findViewById(R.id.version);
        try
        {
            // The version comes from the package manager's record for this app's own package. If
            // the lookup throws NameNotFoundException, the label is left empty rather than showing
            // a half-filled format string.
            String versionNo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            version.setText(getString(R.string.version, versionNo));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            version.setText("");
            e.printStackTrace();
        }

        TextView termsAndConditionsView = (TextView)findViewById(R.id.terms_and_conditions);
        String linkText = getString(R.string.terms_and_conditions);
        int linkLength = linkText.length();
        // Both spans cover offsets 0 to the text length, so the whole label is the link.
        // EXCLUSIVE_EXCLUSIVE keeps any text inserted at either end outside the spans.
        SpannableString termsAndConditions = new SpannableString(linkText);
        termsAndConditions.setSpan(new URLSpanNoUnderline("http://www.healthportal.example/static/terms"),0, linkLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final int color = ContextCompat.getColor(this, R.color.dark_teal);
        termsAndConditions.setSpan(new ForegroundColorSpan(color), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsAndConditionsView.setText(termsAndConditions);
        // Without LinkMovementMethod the TextView would draw the span but ignore taps on it.
        termsAndConditionsView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView privacyPolicyView = (TextView)findViewById(R.id.privacy_policy);
        // linkLength is reused, so it must be recomputed from each label before that label's spans
        // are set.
        linkLength = getString(R.string.privacy_policy).length();
        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        privacyPolicy.setSpan(new URLSpanNoUnderline("http://www.healthportal.example/static/privacypolicy"),0, linkLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(new ForegroundColorSpan(color), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyPolicyView.setText(privacyPolicy);
        privacyPolicyView.setMovementMethod(LinkMovementMethod.getInstance());

        TextView healthPolicyView = (TextView)findViewById(R.id.health_policy);
        linkLength = getString(R.string.health_policy).length();
        SpannableString healthPolicy = new SpannableString(getString(R.string.health_policy));
        healthPolicy.setSpan(new URLSpanNoUnderline("http://www.healthportal.example/static/healthinfo"),0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        healthPolicy.setSpan(new ForegroundColorSpan(color), 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        healthPolicyView.setText(healthPolicy);
        healthPolicyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tracking runs on every resume, not only on creation, so each return to this screen
        // counts again.
        TrackingHelper.trackCustomAppState("About");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result;

        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                // The home button first pops one fragment back-stack entry, and the activity
                // closes only when nothing was popped. The event is reported as handled either
                // way.
                if (!getSupportFragmentManager().popBackStackImmediate())
                    finish();

                result = true;

                break;

            default:
                result = super.onOptionsItemSelected(menuItem);
                break;
        }

        return result;
    }
}
