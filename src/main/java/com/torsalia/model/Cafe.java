/*
 * Holds a cafe parsed by Gson from the API. toContentValues flattens only its own scalar fields
 * into cafe_ columns and leaves the meals out. getFeaturedMeal builds a display message from one
 * main and one side dish chosen at random.
 */
package com.torsalia.model;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.torsalia.R;

public class Cafe
{

    @SerializedName( "cafe_id" )
    public String cafeId;

    @SerializedName( "name" )
    public String name;

    @SerializedName( "location" )
    public String location;

    @SerializedName( "location_name" )
    public String locationName;

    @SerializedName( "url" )
    public String url;

    @SerializedName( "meals" )
    public CafeMeal[] meals;

    public ContentValues toContentValues()
    {
        final ContentValues values = new ContentValues();
        values.put( "cafe_id", cafeId );
        values.put( "cafe_name", name );
        values.put( "cafe_location", location );
        values.put( "cafe_location_name", locationName );
        values.put( "cafe_url", url );
        return values;
    }

    /**
     * Meals whose type is neither main nor side are skipped. If no meal has either type, the
     * result is the generic message, just as when there are no meals at all.
     */
    public String getFeaturedMeal( final Context context )
    {
        String featuredMeal;
        if( meals == null || meals.length <= 0 )
        {
            featuredMeal = context.getString( R.string.cafe_message_generic );
        }
        else
        {
            String mainDish = null;
            String sideDish = null;
            for( final CafeMeal meal : meals )
            {
                if( CafeMeal.MEAL_TYPE_MAIN.equals( meal.type ) )
                {
                    // The first dish of a type is always taken, and each later one replaces it
                    // with a chance of 0.3. The pick is therefore not uniform: with three mains,
                    // the first survives with 0.7 × 0.7 = 0.49, the second with 0.3 × 0.7 = 0.21
                    // and the third with 0.3.
                    if( mainDish == null || Math.random() < 0.3 )
                    {
                        mainDish = meal.name;
                    }
                }
                else if( CafeMeal.MEAL_TYPE_SIDE.equals( meal.type ) )
                {
                    if( sideDish == null || Math.random() < 0.3 )
                    {
                        sideDish = meal.name;
                    }
                }
            }

            // The non-short-circuit & evaluates both sides but gives the same result here. With
            // neither dish the generic message is used.
            if( mainDish == null && sideDish == null )
            {
                featuredMeal = context.getString( R.string.cafe_message_generic );
            }
            else if( mainDish == null & sideDish != null )
            {
                featuredMeal = context.getString( R.string.todays_featured_meal, sideDish );
            }
            else if( sideDish == null && mainDish != null )
            {
                featuredMeal = context.getString( R.string.todays_featured_meal, mainDish );
            }
            else
            {
                // Only reached when both a main and a side were found.
                featuredMeal = context
                        .getString( R.string.todays_featured_meal_with_side, mainDish, sideDish );
            }
        }
        return featuredMeal;
    }
}
