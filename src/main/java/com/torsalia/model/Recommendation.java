/*
 * Holds a recommendation attached to a meal, with the diseases it relates to and a per-disease
 * recommendation text.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class Recommendation
{
    @SerializedName( "recommendation_id" )
    public String recommendationId;

    @SerializedName( "recommendation" )
    public String recommendation;

    @SerializedName( "description" )
    public String description;

    @SerializedName( "diseases" )
    public Disease[] diseases;

    public class Disease
    {
        @SerializedName( "disease_id" )
        public String diseaseId;

        @SerializedName( "recommendation" )
        public String recommendation;
    }
}
