package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.services.syrira.ResponseResult;

/**
 * One instance per tip. On success it appends its tip. The response that brings the list size up
 * to limit marks the fetch FETCHED and reports it.
 */
class VideoMetadataCallback implements ServiceClientCompletion<ResponseResult> {

  private final HealthTip healthTip;
  private final int limit;
  private final Action onComplete;
  final AskMDConfigCallback configCallback;

  VideoMetadataCallback(AskMDConfigCallback configCallback, HealthTip healthTip, int limit, Action onComplete) {
    this.configCallback = configCallback;
    this.healthTip = healthTip;
    this.limit = limit;
    this.onComplete = onComplete;
  }

  @Override
  public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, ResponseResult resultValue) {
    // Tips are added in the order responses arrive. A failed response adds nothing, so the size
    // cannot reach limit in that round; the first failure marks the fetch FAILED and reports it.
    if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
      // Add a health tip each time.
      configCallback.fetchCallback.manager.healthTips.add(healthTip);
      if (configCallback.fetchCallback.manager.healthTips.size() == limit) {
        configCallback.fetchCallback.manager.state = HealthTipsManager.HealthTipsState.FETCHED;
        if (onComplete != null) {
          onComplete.callback(configCallback.fetchCallback.manager.healthTips != null);
        }
      }
    } else if (configCallback.fetchCallback.manager.state == HealthTipsManager.HealthTipsState.FETCHING) {
      configCallback.fetchCallback.manager.state = HealthTipsManager.HealthTipsState.FAILED;
      if (onComplete != null) {
        onComplete.callback(false);
      }
    }
  }
}
