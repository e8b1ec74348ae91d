/*
 * Holds a store deal parsed from the API and flattens part of it into a row. Price, quantity,
 * promotion size, measure and activation date are parsed but not stored.
 */
package com.torsalia.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class Deal
{
    @SerializedName( "deal_id" )
    public String id;

    @SerializedName( "name" )
    public String name;

    @SerializedName( "image" )
    public String image;

    @SerializedName( "title" )
    public String title;

    @SerializedName( "description" )
    public String description;

    @SerializedName( "price" )
    public String price;

    @SerializedName( "promotion_size" )
    public String promotionSize;

    @SerializedName( "quantity" )
    public String quantity;

    @SerializedName( "store" )
    public Store store;

    @SerializedName( "category_name" )
    public String categoryName;

    @SerializedName( "measure" )
    public String measure;

    @SerializedName( "ingredient_facts" )
    public String ingredientFacts;

    @SerializedName( "date_active" )
    public long activationDate;

    @SerializedName( "date_expire" )
    public long dateExpire;

    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put( "deal_id", id );
        values.put( "deal_name", name );
        values.put( "deal_image", image );
        // The title, not the description field, goes into the deal_description column.
        values.put( "deal_description", title );
        values.put( "expiration_date", dateExpire );
        // The store's id and image are copied into the deal row, so store must be set before this
        // is called.
        values.put( "deal_store_id", store.id );
        values.put( "deal_store_image", store.imageUrl );
        values.put( "deal_category_name", categoryName );
        // The ingredient facts are stored under product_description.
        values.put( "product_description", ingredientFacts );
        return values;
    }
}
