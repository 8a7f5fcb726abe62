/*
 * Turns the response JSON into a ResponseResult and, depending on it, starts the next request. A
 * data-service failure with error code 1 fetches the existing profile and its medical info.
 * Success with accepted terms fetches the profile, and success without them updates the profile.
 * The follow-up requests report through the caller's completion, while the returned result carries
 * this response's own outcome.
 */
package com.syrira.askmd.services.syrira;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResponseTransform;
import com.nascentdigital.communication.ServiceResponseTransformException;
import com.syrira.askmd.managers.ProfileManager;

import net.hockeyapp.android.ExceptionHandler;

class SyriraClient$9 implements ServiceResponseTransform<JsonElement, ResponseResult> {
	final /* synthetic */ SyriraClient syriraClient;
	private final /* synthetic */ String val$accountId;
	private final /* synthetic */ ServiceClientCompletion val$completion;

	SyriraClient$9(SyriraClient syriraClient, String accountId, ServiceClientCompletion serviceClientCompletion) {
		this.syriraClient = syriraClient;
		this.val$accountId = accountId;
		this.val$completion = serviceClientCompletion;
	}

	/* (non-Javadoc)
 * @see com.nascentdigital.communication.ServiceResponseTransform#transformResponseData(java.lang.Object)
 */
@Override
public ResponseResult transformResponseData(final JsonElement json) throws ServiceResponseTransformException {
    final ResponseResult result = SyriraClient.checkResultFromAuthService(json);
    final JsonElement payload = SyriraClient.getResponseFromJson(json);
    if(result.success) {
        final JsonObject jsonObject = json.getAsJsonObject();
        // Auth success can still hide a data-service failure; the result is then marked failed
        // before a code is chosen.
        if(!SyriraClient.checkResultFromDataService(json)) {
            result.success = false;
            // A missing errorCode defaults to 0 and so gets response code -1.
            final int errorCode = SyriraClient.getIntFromJson(jsonObject, "errorCode", 0);
            if(errorCode == 1) {
                result.responseCode = -200;
                result.errorMessage = "Profile has already been created.";
                // Profile and medical info are fetched with the stored token, and the chain ends
                // by calling the caller's completion.
                this.syriraClient.getProfileWithCompletion(this.val$accountId, ProfileManager.getInstance().getToken(), new SyriraClient$9$1(this, this.val$accountId, this.val$completion));
            }
            else {
                result.responseCode = -1;
            }
        }
        else if(payload != null && payload.isJsonObject()) {
            // A missing flag counts as not accepted, which sends the flow to the update request.
            final boolean agreedToTerms = SyriraClient.getBooleanFromJson(payload.getAsJsonObject(), "hasAcceptedTermsAndConditions", false);
            if(agreedToTerms) {
                this.syriraClient.getTokenProvider().setAskMDProfileCreated();
                this.syriraClient.getProfileWithCompletion(this.val$accountId, ProfileManager.getInstance().getToken(), this.val$completion);
            }
            else {
                this.syriraClient.updateAskMDProfileWithCompletion(this.val$accountId, this.val$completion);
            }
        }
    }
    else if(payload != null) {
        try {
            // A payload that can't be read as a string (an object, or an array of other than one
            // element) raises an exception. It is recorded, and errorMessage is left unchanged.
            result.errorMessage = payload.getAsString();
        }
        catch (ClassCastException | UnsupportedOperationException | IllegalStateException error) {
            ExceptionHandler.saveException(error, null);
        }
    }
    // When the data check passes but the payload is null or not an object, no follow-up request
    // starts and only this result is returned.
    return result;
}

}
