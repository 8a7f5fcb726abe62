package com.syrira.askmd.services.syrira;

import com.syrira.askmd.models.SyriraToken;

/**
 * SyriraClient callbacks.
 */
public interface SyriraTokenProvider {

    /**
     * Provides an authenticated token for syrira services.
     * @param runnableWithToken (SyriraTokenProvider.AuthenticatedRunnable) (The runnable to run with the token.)
     */
    void syriraToken(AuthenticatedRunnable runnableWithToken);


    /**
     * Sets the Syrira token.
     * @param token (SyriraToken) (The token to store.)
     */
    void setSyriraToken(SyriraToken token);

    /**
     * Marks the AskMD profile as created.
     */
    void setAskMDProfileCreated();


    /**
     * Runnable that a token provider runs once a token is available. The token is null until
     * setToken is called, and getToken returns whatever was last set.
     */
    abstract class AuthenticatedRunnable implements Runnable {

        /**
         * Current Syrira access token.
         */
        protected SyriraToken token = null;

        /**
         * Gets the current Syrira access token.
         *
         * @return (SyriraToken) (The access token.)
         */
        public SyriraToken getToken() {
            return this.token;
        }

        /**
         * Sets the current Syrira access token.
         *
         * @param token (SyriraToken) (The token to use.)
         */
        public void setToken(SyriraToken token) {
            this.token = token;
        }
    }
}
