/*
 * Last step of ProfileManager$8's chain. It handles the user call and, on SUCCESS, copies the
 * avatar URL, URI and bitmap from the response into the manager's profile before calling the
 * caller's completion.
 */
package com.syrira.askmd.managers;

import android.graphics.Bitmap;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.services.syrira.ResponseResult;

class ProfileManager$8$1$1 implements ServiceClientCompletion<ResponseResult> {
	final ProfileManager$8$1 parent;
	private final ServiceClientCompletion completion;
	/**
	 * Status of the step that created this callback; ProfileManager$8$1 creates it only on
	 * SUCCESS.
	 */
	private final ServiceResultStatus serviceResultStatus;

	ProfileManager$8$1$1(ProfileManager$8$1 parent, ServiceClientCompletion completion, ServiceResultStatus serviceResultStatus) {
		this.parent = parent;
		this.completion = completion;
		this.serviceResultStatus = serviceResultStatus;
	}

	@Override
	public void onCompletion(ServiceResultStatus result, int statusCode, ResponseResult response) {
		if (result == ServiceResultStatus.SUCCESS) {
			// These fields are written directly, not through ObservablePropertiesAspect.
			this.parent.parent.profileManager.profile.avatarURL = (String) response.parameters.get("url");
			this.parent.parent.profileManager.profile.avatarURI = (String) response.parameters.get("uri");
			this.parent.parent.profileManager.profile.avatar = (Bitmap) response.parameters.get("avatar");
		}
		if (this.completion != null)
			this.completion.onCompletion(this.serviceResultStatus, statusCode, response);
	}
}
