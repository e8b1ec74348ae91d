package com.torsalia.common.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the token pair the login, register, SSO and Google calls return.
 */
public class TokenInfo {

    /**
     * Either field stays null when the response omits its key.
     */
    @SerializedName("access_token")
    public String accessToken;

    @SerializedName("refresh_token")
    public String refreshToken;
}
