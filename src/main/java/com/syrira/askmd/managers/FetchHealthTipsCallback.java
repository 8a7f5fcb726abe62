/*
 * First step of the health-tip refresh started by updateHealthTips. It appends the evergreen tip
 * to the server's list, or to an empty list when the request failed. If the ids then match the
 * manager's current list, it marks the fetch FETCHED and reports true at once. Otherwise it
 * requests the configuration and passes the list and a tip count to AskMDConfigCallback.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.services.syrira.ResponseResult;

import java.util.ArrayList;
import java.util.List;

class FetchHealthTipsCallback implements ServiceClientCompletion<ResponseResult> {

  final HealthTipsManager manager;
  private final Action onComplete;
  private final Boolean fetchAll;

  FetchHealthTipsCallback(HealthTipsManager manager, Action onComplete, Boolean fetchAll) {
    this.manager = manager;
    this.onComplete = onComplete;
    this.fetchAll = fetchAll;
  }

  @Override
  public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, ResponseResult resultValue) {
    List fetchedHealthTips;
    if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
      fetchedHealthTips = (ArrayList) resultValue.parameters.get("HealthTips");
    } else {
      fetchedHealthTips = new ArrayList<>();
    }

    // Determines how many Health Tips to fetch videos for.
    final int limit;
    // Appended even after a failed request, so the list is never empty.
    fetchedHealthTips.add(HealthTip.EVERGREENTIP);
    // Example: 3 server tips plus the evergreen tip make 4. If the manager holds 4 tips whose ids
    // match case-insensitively, matchCount reaches 4 and nothing is refetched.
    boolean alreadyFetched = fetchedHealthTips.size() == manager.healthTips.size();
    if (alreadyFetched) {
      int healthTipsSize = manager.healthTips.size();
      int matchCount = 0;
      for (int i = 0; i < healthTipsSize; i++) {
        String fetchedId = ((HealthTip) fetchedHealthTips.get(i)).getId();
        for (int j = 0; j < healthTipsSize; j++) {
          if (fetchedId.equalsIgnoreCase(manager.healthTips.get(j).getId())) {
            matchCount++;
          }
        }
      }
      alreadyFetched = matchCount == healthTipsSize;

      if (alreadyFetched) {
        manager.state = HealthTipsManager.HealthTipsState.FETCHED;
        if (onComplete != null) {
          onComplete.callback(true);
        }
        return;
      }
    }

    // With fetchAll false, only the first tip gets video metadata.
    limit = fetchAll ? fetchedHealthTips.size() : 1;
    manager._syriraClient.getAskMDConfiguration(new AskMDConfigCallback(this, limit, fetchedHealthTips, onComplete));
  }
}
