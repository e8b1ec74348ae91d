/*
 * Maps one cafe meal from the API to a row for the local provider. Its type is read from the JSON
 * key "dish" and compared against MEAL_TYPE_MAIN or MEAL_TYPE_SIDE when a featured meal is chosen.
 */
package com.torsalia.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CafeMeal
{
    public static final String MEAL_TYPE_MAIN = "main";

    public static final String MEAL_TYPE_SIDE = "side";

    /**
     * One shared instance serves all conversions, so no new Gson is built per call.
     */
    private static final Gson GSON = new Gson();

    @SerializedName( "cafe_id" )
    public int cafeId;

    @SerializedName( "meal_id" )
    public String mealId;

    @SerializedName( "name" )
    public String name;

    @SerializedName( "station" )
    public String station;

    @SerializedName( "description" )
    public String description;

    @SerializedName( "diets" )
    public String[] diets;

    @SerializedName( "allergens" )
    public String[] allergens;

    @SerializedName( "dish" )
    public String type;

    @SerializedName( "tags" )
    public Tag[] tags;

    @SerializedName( "featured" )
    public boolean isFeatured;

    @SerializedName( "special_note" )
    public String specialNote;

    /**
     * Missing diets or allergens are stored as null. Tags are stored as a JSON string.
     */
    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put( "cafe_meal_id", mealId );
        values.put( "cafe_meal_name", name );
        values.put( "cafe_meal_type", type );
        values.put( "cafe_meal_description", description );
        // Lists become single comma-separated strings, for example ["vegan", "paleo"] becomes
        // "vegan, paleo".
        values.put( "cafe_meal_diets", diets == null ? null : TextUtils.join( ", ", diets ) );
        values.put( "cafe_meal_allergens", allergens == null ? null : TextUtils.join( ", ", allergens ) );
        // Gson turns a null tags array into the text "null", so the column is never SQL null.
        values.put( "cafe_meal_tags", GSON.toJson( tags ) );
        values.put( "cafe_id", cafeId );
        values.put( "is_featured", isFeatured );
        values.put( "cafe_meal_notes", specialNote );
        return values;
    }

    /**
     * Inner class, filled only by Gson from each entry of the tags array.
     */
    public class Tag
    {
        @SerializedName( "id" )
        public String id;

        @SerializedName( "title" )
        public String title;

        @SerializedName( "description" )
        public String description;

        @SerializedName( "icon" )
        public String icon;
    }
}
