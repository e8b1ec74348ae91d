/*
 * Describes a group of filter options from the API, with its type and the options in display
 * order.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class FilterGroup
{
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("displayName")
    public String displayName;

    @SerializedName("type")
    public String type;

    @SerializedName("options")
    public FilterOption[] options;
}
