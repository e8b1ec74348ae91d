/*
 * Holds a meal parsed from the API with its nutrition, diet labels, attribution and source, plus
 * nested recipes and recommendations. toContentValues flattens it into one provider row. For each
 * nutrient only the percent is kept, and the nested objects are stored as JSON text. The recipes
 * and recommendations arrays are not part of that row.
 */
package com.torsalia.model;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Meal
{
    /**
     * Possible values of a meal's source; the two constants differ from their names.
     */
    public static final String SOURCE_TORSALIA = "grocery";
    public static final String SOURCE_EATING_WELL = "ew";

    @SerializedName( "meal_id" )
    public String mealId;

    @SerializedName( "name" )
    public String name;

    @SerializedName( "image" )
    public String image;

    @SerializedName( "description" )
    public String description;

    @SerializedName( "serving" )
    public int serving;

    @SerializedName( "active_time" )
    public double activeTime;

    @SerializedName( "total_time" )
    public double totalTime;

    @SerializedName( "cals" )
    public double cals;

    @SerializedName( "prot" )
    public Nutrition protein;

    @SerializedName( "fib" )
    public Nutrition fiber;

    @SerializedName( "carb" )
    public Nutrition carbs;

    @SerializedName( "calc" )
    public Nutrition calcium;

    @SerializedName( "vit_c" )
    public Nutrition vitaminC;

    @SerializedName( "a_iu" )
    public Nutrition vitaminA;

    @SerializedName( "satfat" )
    public Nutrition satFat;

    @SerializedName( "totsug" )
    public Nutrition sugar;

    @SerializedName( "sodium" )
    public Nutrition sodium;

    @SerializedName( "type" )
    public String type;

    @SerializedName( "paleo" )
    public String paleo;

    @SerializedName( "mediterranean" )
    public String mediterranean;

    @SerializedName( "vegan" )
    public String vegan;

    @SerializedName( "vegetarian" )
    public String vegetarian;

    @SerializedName( "attribution" )
    public Attribution attribution;

    @SerializedName( "foreign_source" )
    public Source foreignSource;

    @SerializedName( "is_good_choice" )
    public int isGoodChoice;

    @SerializedName( "is_favorite" )
    public boolean isFavorite;

    @SerializedName( "num_favorites" )
    public int numFavorites;

    @SerializedName( "recipes" )
    public Recipe[] recipes;

    @SerializedName( "recommendations" )
    public Recommendation[] recommendations;

    /**
     * Returns only the name, which is null if the JSON had none.
     */
    @Override
    public String toString()
    {
        return name;
    }

    public ContentValues toContentValues()
    {
        // Spaces in the image address become %20, for example "green salad.jpg" becomes
        // "green%20salad.jpg"; a null image stays null.
        final String image = this.image != null ? this.image.replace( " ", "%20" ) : null;
        final ContentValues values = new ContentValues();
        values.put( "meal_id", mealId );
        values.put( "meal_name", name );
        values.put( "meal_preview", image );
        values.put( "meal_type", type );
        values.put( "serving_size", serving );
        values.put( "active_time", activeTime );
        values.put( "total_time", totalTime );
        values.put( "calories", cals );
        // Every Nutrition field is read directly, so each must be present in the JSON.
        values.put( "protein", protein.percent );
        values.put( "fiber", fiber.percent );
        values.put( "carbs", carbs.percent );
        values.put( "calcium", calcium.percent );
        values.put( "vitamin_c", vitaminC.percent );
        values.put( "vitamin_a", vitaminA.percent );
        values.put( "saturated_fat", satFat.percent );
        values.put( "sugar", sugar.percent );
        values.put( "sodium", sodium.percent );
        values.put( "paleo", paleo );
        values.put( "mediterranean", mediterranean );
        values.put( "vegan", vegan );
        values.put( "vegetarian", vegetarian );
        values.put( "is_good_choice", isGoodChoice );
        values.put( "is_favorite", isFavorite ? 1 : 0 );
        // The user's own favorite is taken out of the count, for example 5 favorites with
        // isFavorite true stores 4, while false stores 5.
        values.put( "num_favorites", numFavorites - ( isFavorite ? 1 : 0 ) );
        // A null attribution or source is written as the text "null".
        values.put( "attribution", new Gson().toJson( attribution ) );
        values.put( "source", new Gson().toJson( foreignSource ) );
        return values;
    }

    /**
     * One nutrient entry; toContentValues uses only percent from it.
     */
    public class Nutrition
    {
        @SerializedName( "value" )
        public String value;

        @SerializedName( "unit_measure" )
        public String unit;

        @SerializedName( "percent" )
        public double percent;

        @SerializedName( "type" )
        public String type;

        @SerializedName( "name" )
        public String name;
    }

    public class Attribution
    {
        @SerializedName( "text" )
        public String text;

        @SerializedName( "logo" )
        public String logo;

        @SerializedName( "url" )
        public String url;
    }

    public class Source
    {
        @SerializedName( "name" )
        public String name;

        @SerializedName( "logo" )
        public String logo;
    }
}
