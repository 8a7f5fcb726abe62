package com.syrira.askmd.models;

import java.util.Date;

/**
 * The account's access token for the app's service, with the refresh token and the account it
 * belongs to.
 */
public class SyriraToken {
    public String accessToken;
    public String refreshToken;
    public String accountID;
    public Date expirationDate;
}
