/*
 * Thin layer over TorsaliaAuthApi that fills in the client credentials on every call. It sends
 * "android" as client_id and the constructor's key as client_secret, and returns the API's token
 * Observable unchanged.
 */
package com.torsalia.common.api;

import com.torsalia.common.model.TokenInfo;

import java.util.Map;

import rx.Observable;

public class TorsaliaApiAuthenticator {
    private final TorsaliaAuthApi mAuthApi;
    private final String mApiKey;

    public TorsaliaApiAuthenticator(TorsaliaAuthApi authApi, String apiKey) {
        mAuthApi = authApi;
        mApiKey = apiKey;
    }

    public Observable<TokenInfo> authenticateWithPassword(String username, String password) {
        return mAuthApi.login("android", mApiKey, username, password);
    }

    public Observable<TokenInfo> authenticateWithRefreshToken(String refreshToken) {
        return mAuthApi.refreshAuthToken("android", mApiKey, refreshToken);
    }

    public Observable<TokenInfo> authenticateWithGoogle(String authCode) {
        return mAuthApi.googleLogin("android", mApiKey, authCode);
    }

    public Observable<TokenInfo> registerUser(String username, String password) {
        return mAuthApi.registerUser("android", mApiKey, username, password);
    }

    public Observable<TokenInfo> registerUser(String username, String password, String firstName, String lastName) {
        return mAuthApi.registerUser("android", mApiKey, username, password, firstName, lastName);
    }

    /**
     * Sends the organization subdomain, and each map entry becomes its own form field named by its
     * key.
     */
    public Observable<TokenInfo> registerUser(String subdomain, Map<String, String> fields) {
        return mAuthApi.registerUser("android", mApiKey, subdomain, fields);
    }

    /**
     * Posts the SAML data map the same way, each entry as a form field, to the SSO login endpoint
     * for that subdomain.
     */
    public Observable<TokenInfo> authenticateSSO(String subdomain, Map<String, String> samlData) {
        return mAuthApi.ssoLogin("android", mApiKey, subdomain, samlData);
    }
}
