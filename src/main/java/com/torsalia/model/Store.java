/*
 * Holds a store as parsed from the API. Deal copies its id and image address into its row.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

public class Store
{
    @SerializedName("store_id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("link")
    public String url;

    @SerializedName("image")
    public String imageUrl;
}
