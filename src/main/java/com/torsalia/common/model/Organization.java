/*
 * Gson model of an organization; toString returns only the name, which is null when the JSON omits
 * it.
 */
package com.torsalia.common.model;

import com.google.gson.annotations.SerializedName;

public class Organization {

    public static final String GOOGLE = "1";

    @SerializedName("name")
    public String name;

    @SerializedName("subdomain")
    public String subdomain;

    @SerializedName("organization_id")
    public String organizationId;

    @Override
    public String toString() {
        return name;
    }
}
