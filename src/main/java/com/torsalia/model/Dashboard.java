package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Response model for Dashboard endpoint.
 */
public class Dashboard
{
    /**
     * Null when the response has no widgets key.
     */
    @SerializedName( "widgets" )
    public Widget[] widgets;
}
