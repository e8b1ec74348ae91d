/*
 * One selectable option within a FilterGroup, with its id, names and selected state.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class FilterOption
{
    /**
     * Held as a String while optionId is an int, so comparing the two needs a conversion.
     */
    public static final String FILTER_OPTION_EVERYTHING  ="6";

    @SerializedName("id")
    public int optionId;

    @SerializedName("name")
    public String optionName;

    @SerializedName("displayName")
    public String optionDisplayName;

    @SerializedName("selected")
    public boolean optionSelected;
}
