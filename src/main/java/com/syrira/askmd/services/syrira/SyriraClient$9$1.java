/*
 * Completion for the profile fetch made after the server reported error code 1 for an existing
 * profile; on success it records that the profile exists, then fetches medical info to fill in
 * that profile.
 */
package com.syrira.askmd.services.syrira;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.models.Profile;

class SyriraClient$9$1 implements ServiceClientCompletion<ResponseResult> {
	final /* synthetic */ SyriraClient$9 this$1;
	private final /* synthetic */ String val$accountId;
	private final /* synthetic */ ServiceClientCompletion val$completion;

	SyriraClient$9$1(SyriraClient$9 syriraClient$9, String accountId, ServiceClientCompletion serviceClientCompletion) {
		this.this$1 = syriraClient$9;
		this.val$accountId = accountId;
		this.val$completion = serviceClientCompletion;
	}

	/* (non-Javadoc)
 * @see com.nascentdigital.communication.ServiceClientCompletion#onCompletion(com.nascentdigital.communication.ServiceResultStatus, int, java.lang.Object)
 */
@Override
public void onCompletion(final ServiceResultStatus requestStatus, final int responseCode, final ResponseResult result) {
    // Marks the profile as created only on success; the medical-info fetch below runs either way.
    if(result.success) {
        this.this$1.syriraClient.getTokenProvider().setAskMDProfileCreated();
    }
    // When the fetch returned no profile this is null, and the next completion then forwards the
    // medical-info result untouched.
    final Profile profile = (Profile) result.parameters.get("profile");
    this.this$1.syriraClient.getMedicalInfoWithCompletion(this.val$accountId, new SyriraClient$9$1$1(this, profile, this.val$completion));
}

}
