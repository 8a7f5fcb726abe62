/*
 * Process-wide holder of health tips and fetch state, both observable so views can watch them.
 * updateHealthTips runs a chain of callbacks: FetchHealthTipsCallback gets the tip list,
 * AskMDConfigCallback gets the configuration, and one VideoMetadataCallback per tip adds that tip
 * back to healthTips. Along the way state moves from FETCHING to FETCHED or FAILED.
 * getHealthTipForId runs the same three requests for one tip with inline callbacks. The callbacks
 * reach the clients, state and list through package-private fields.
 */
package com.syrira.askmd.managers;

import com.nascentdigital.communication.ServiceClientCompletion;
import com.nascentdigital.communication.ServiceResultStatus;
import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.models.AskMDConfiguration;
import com.syrira.askmd.models.HealthTip;
import com.syrira.askmd.services.brightcove.BrightcoveClient;
import com.syrira.askmd.services.syrira.ResponseResult;
import com.syrira.askmd.services.syrira.SyriraClient;

public class HealthTipsManager extends Observable {

  /**
   * NONE holds only before the first fetch. FETCHING blocks a second updateHealthTips until a
   * callback sets FETCHED or FAILED.
   */
  enum HealthTipsState {
    NONE, FETCHING, FETCHED, FAILED
  }

  @ObservableField(1)
  public HealthTipsState state = HealthTipsState.NONE;

  @ObservableField(2)
  public ObservableArrayList<HealthTip> healthTips = new ObservableArrayList<>();

  /**
   * Created eagerly when the class loads; the private constructor makes it the only instance.
   */
  public static final HealthTipsManager _healthTipsManagerInstance = new HealthTipsManager();
  final SyriraClient _syriraClient;
  final BrightcoveClient _brightcoveClient;

  private HealthTipsManager() {

    this._syriraClient = SyriraClient.getSharedInstance();
    this._brightcoveClient = BrightcoveClient.getSharedInstance();
  }

  public void updateHealthTips(Boolean fetchAll, Action<Boolean> onComplete) {

    // Check if fetching is already in progress.
    if (state == HealthTipsState.FETCHING) {
      // A call made while a fetch is running is refused with false rather than queued, and its
      // fetchAll value is ignored.
      if (onComplete != null) {
        onComplete.callback(false);
      }
    } else {
      // Update state.
      state = HealthTipsState.FETCHING;
      // Fetch health tips.
      String accountId = ProfileManager.getInstance().getAccountId();
      // The account id is read at call time, so the fetch uses whatever id ProfileManager holds
      // when it starts.
      this._syriraClient.getHealthTips(accountId, new FetchHealthTipsCallback(this, onComplete, fetchAll));
    }

  }

  /**
   * Replaces the list with this single tip and never changes state. onComplete fires with true when
   * all three requests succeed, otherwise with false. It is called without a null
   * check.
   */
  public void getHealthTipForId(String healthTipId, Action<Boolean> onComplete) {
    // It does not check state either, so it can run alongside an updateHealthTips fetch.
    String accountId = ProfileManager.getInstance().getAccountId();
    this._syriraClient.getHealthTipById(accountId, healthTipId, new ServiceClientCompletion<ResponseResult>() {
      @Override
      public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, ResponseResult resultValue) {
        if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
          // Declared final so the nested callbacks can capture it. A success response without a
          // tip reports false.
          final HealthTip healthTip = (HealthTip) resultValue.parameters.get("HealthTip");
          if(healthTip != null) {
            //Fetch AskMD Config
            _syriraClient.getAskMDConfiguration(new ServiceClientCompletion<ResponseResult>() {
              @Override
              public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, ResponseResult resultValue) {
                if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                  AskMDConfiguration config = (AskMDConfiguration) resultValue.parameters.get("config");

                  //Set Video Player Information
                  _brightcoveClient.getVideoMetadata(healthTip, config, new ServiceClientCompletion<ResponseResult>() {
                    @Override
                    public void onCompletion(ServiceResultStatus serviceResultStatus, int statusCode, ResponseResult resultValue) {
                      if (serviceResultStatus == ServiceResultStatus.SUCCESS) {
                        // The list is replaced only after all three requests succeed, so any
                        // failure leaves the previous tips in place.
                        healthTips.clear();
                        healthTips.add(healthTip);
                        onComplete.callback(healthTips != null);
                      } else {
                        onComplete.callback(false);
                      }
                    }
                  });
                } else {
                  onComplete.callback(false);
                }
              }
            });
          }
          else{
            onComplete.callback(false);
          }
        } else {
          onComplete.callback(false);
        }
      }
    });
  }
}
