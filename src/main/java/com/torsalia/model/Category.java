/*
 * Maps an ingredient group's id and name from the API JSON.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class Category
{
    @SerializedName( "ingredient_group_id" )
    public String id;

    @SerializedName( "groupName" )
    public String name;
}
