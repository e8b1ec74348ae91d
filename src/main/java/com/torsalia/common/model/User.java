/*
 * Gson model of the signed-in user as read from JSON. BaseAccountAuthenticator.setUserData copies
 * most of these fields into AccountManager user data, and getAccountName picks the account's
 * display name.
 */
package com.torsalia.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("user_id")
    public String id;

    /**
     * Kept as the raw string from JSON rather than a boolean, and stored unchanged under
     * DATA_DEPENDENT.
     */
    @SerializedName("isDependent")
    public String isDependent;

    @SerializedName("picture")
    public String picture;

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("email")
    public String email;

    @SerializedName("has_cafe_coach")
    public boolean hasCafeCoach;

    @SerializedName("zip_code")
    public String zipCode;

    @SerializedName("primary_cafe")
    public String primaryCafe;

    @SerializedName("organization_id")
    public String organizationId;

    @SerializedName("intro_ffq_status")
    public String introFfqStatus;

    /**
     * Codes comparable to Feature.getCode values; a null array is stored as null by setUserData.
     */
    @SerializedName("features")
    public String[] features;

    public String getAccountName() {
        // Falls back to a synthetic name when email is null or empty, e.g. id "42" gives
        // "torsalia-42".
        return !TextUtils.isEmpty(email) ? email : "torsalia-" + id;
    }
}
