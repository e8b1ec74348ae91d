/*
 * Holds a recipe from the API with its timing, details and ingredients. toContentValues builds the
 * recipe row, and each Ingredient builds its own row, since the ingredients are not put in the
 * recipe row.
 */
package com.torsalia.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Recipe
{
    @SerializedName( "recipe_id" )
    public String recipeId;

    @SerializedName( "recipe_name" )
    public String name;

    @SerializedName( "active_time" )
    public int activeTime;

    @SerializedName( "total_time" )
    public int totalTime;

    @SerializedName( "details" )
    public Details details;

    @SerializedName( "ingredients" )
    public Ingredient[] ingredients;

    /**
     * Without details, the directions, tips and source columns are left out of the values, not set
     * to null.
     */
    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put( "recipe_id", recipeId );
        values.put( "recipe_name", name );
        values.put( "active_time", activeTime );
        values.put( "total_time", totalTime );
        if( details != null )
        {
            // Lines are joined with newlines, for example ["Boil", "Drain"] becomes "Boil\nDrain".
            values.put( "directions", TextUtils.join( "\n", details.instructions ) );
            values.put( "tips", TextUtils.join( "\n", details.tips ) );
            // The source is stored as JSON text with its name and both addresses.
            values.put( "source", new Gson().toJson( details.source ) );
        }
        return values;
    }

    public class Details
    {
        @SerializedName( "instructions" )
        public String[] instructions;

        @SerializedName( "tips" )
        public String[] tips;

        @SerializedName( "source" )
        public Source source;

        public class Source
        {
            @SerializedName( "name" )
            public String name;

            @SerializedName( "site_url" )
            public String siteUrl;

            @SerializedName( "recipe_url" )
            public String recipeUrl;
        }
    }

    public class Ingredient
    {
        @SerializedName( "amount" )
        public String amount;

        @SerializedName( "measure" )
        public String measure;

        @SerializedName( "name" )
        public String name;

        /**
         * Read from recipe_ingredient_id, the same key ShoppingItem uses, and stored as
         * ingredient_id.
         */
        @SerializedName( "recipe_ingredient_id" )
        public String ingredientId;

        public ContentValues toContentValues()
        {
            final ContentValues values = new ContentValues();
            values.put( "ingredient_id", ingredientId );
            values.put( "name", name );
            values.put( "amount", amount );
            values.put( "measure", measure );
            return values;
        }
    }
}
