package com.syrira.askmd.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableField;
import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.models.SyriraToken;

/**
 * The settings kept between starts: the Syrira token of the signed-in account, and its security
 * PIN with the count of failed attempts. They are stored in the application's shared preferences,
 * the token as JSON.
 */
public class SettingsManager extends Observable {
    private static final int FIELD_SYRIRA_TOKEN = 2;

    private static final String PREFERENCES = "settings";
    private static final String KEY_SYRIRA_TOKEN = "syriraToken";
    private static final String KEY_SECURITY_PIN_CODE = "securityPinCode";
    private static final String KEY_SECURITY_PIN_ATTEMPTS = "securityPinAttempts";

    /**
     * Null while signed out. ApplicationManager listens to it: a new token authenticates, null
     * signs out. Every write is stored.
     */
    @ObservableField(FIELD_SYRIRA_TOKEN)
    public SyriraToken syriraToken;

    public String securityPinCode;

    public int securityPinAttempts;

    public static final SettingsManager instance = new SettingsManager();

    private final Gson _gson = new Gson();

    private SettingsManager() {
    }

    /**
     * Loads the stored settings. The token is written last, so what its listeners start already
     * sees the stored PIN.
     */
    @Override
    public void unfreeze() {
        final SharedPreferences preferences = preferences();
        final String token = preferences.getString(KEY_SYRIRA_TOKEN, null);
        securityPinCode = preferences.getString(KEY_SECURITY_PIN_CODE, null);
        securityPinAttempts = preferences.getInt(KEY_SECURITY_PIN_ATTEMPTS, 0);
        if (token != null || syriraToken != null)
            syriraToken = token == null ? null : _gson.fromJson(token, SyriraToken.class);
    }

    /**
     * True when a token is stored; ApplicationManager then takes the authenticated path.
     */
    public boolean authenticateSyriraToken() {
        return syriraToken != null;
    }

    /**
     * Forgets the signed-in account's settings.
     */
    public void reset() {
        securityPinCode = null;
        securityPinAttempts = 0;
        // Signing out writes null here and calls reset again from ApplicationManager's listener.
        if (syriraToken != null)
            syriraToken = null;
        save();
    }

    public void save() {
        preferences().edit()
                .putString(KEY_SYRIRA_TOKEN, syriraToken == null ? null : _gson.toJson(syriraToken))
                .putString(KEY_SECURITY_PIN_CODE, securityPinCode)
                .putInt(KEY_SECURITY_PIN_ATTEMPTS, securityPinAttempts)
                .apply();
    }

    @Override
    protected void onObservableChanged(ObservableField observable, String fieldName, Object oldValue, Object newValue) {
        if (observable.value() == FIELD_SYRIRA_TOKEN)
            save();
    }

    private SharedPreferences preferences() {
        return AskMDApplication.instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
