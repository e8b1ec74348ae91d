/*
 * Maps a meal category from the API to a provider row with category_ columns, including whether it
 * is recommended and its image address.
 */
package com.torsalia.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class MealCategory
{
    @SerializedName( "id" )
    public String id;

    @SerializedName( "name" )
    public String name;

    @SerializedName( "description" )
    public String description;

    @SerializedName( "title" )
    public String title;

    @SerializedName( "image_url" )
    public String imageUrl;

    @SerializedName( "recommended" )
    public boolean recommended;

    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put( "category_id", id );
        values.put( "category_name", name );
        values.put( "category_description", description );
        values.put( "category_title", title );
        // The boolean goes in through ContentValues' Boolean overload.
        values.put( "category_recommended", recommended );
        values.put( "category_image_url", imageUrl );
        return values;
    }
}
