/*
 * Second step of the health-tip refresh. Once the configuration arrives, it clears the manager's
 * tip list and starts one video-metadata request for each of the first limit tips. Each request is
 * answered by a VideoMetadataCallback that adds its tip back to the list. The manager is reached
 * through the FetchHealthTipsCallback that created this object, and onComplete is passed down
 * unchanged.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.List;

class AskMDConfigCallback implements ServiceClientCompletion<ResponseResult> {

  final FetchHealthTipsCallback fetchCallback;
  private final int limit;
  private final List fetchedHealthTips;
  private final Action onComplete;

  AskMDConfigCallback(FetchHealthTipsCallback fetchCallback, int limit, List fetchedHealthTips, Action onComplete) {
    this.fetchCallback = fetchCallback;
    this.limit = limit;
    this.fetchedHealthTips = fetchedHealthTips;
    this.onComplete = onComplete;
  }

  @Override
  public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, ResponseResult resultValue) {
    if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
      AskMDConfiguration config = (AskMDConfiguration) resultValue.parameters.get("config");

      // Cleared first so that the list size counts only tips whose metadata has arrived.
      fetchCallback.manager.healthTips.clear();
      // Fetch video metadata for the first `limit` health tips.
      for (int i = 0; i < limit; i++) {
        HealthTip tip = (HealthTip) fetchedHealthTips.get(i);
        fetchCallback.manager._brightcoveClient.getVideoMetadata(tip, config, new VideoMetadataCallback(AskMDConfigCallback.this, tip, limit, onComplete));
      }

    } else {
      // No video requests start, so onComplete gets false here.
      fetchCallback.manager.state = HealthTipsManager.HealthTipsState.FAILED;
      if (onComplete != null) {
        onComplete.callback(false);
      }
    }
  }
}
