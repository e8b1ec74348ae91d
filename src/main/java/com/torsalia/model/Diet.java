/*
 * Holds the user's diet choice and allergen exclusions, read from the API or from shared
 * preferences. The string constants are the values expected in the diet and allergens fields.
 * Values round-trip through the same three preference keys, and getFiltersMap turns the allergens
 * into filter flags.
 */
package com.torsalia.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;
import com.torsalia.util.PrefUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Diet
{
    public static final String DIET_VEGETARIAN = "vegetarian";
    public static final String DIET_PESCETARIAN = "pescetarian";
    public static final String DIET_PALEO = "paleo";
    public static final String DIET_VEGAN = "vegan";
    public static final String ALLERGEN_GLUTEN = "gluten";
    public static final String ALLERGEN_SOY = "soy";
    public static final String ALLERGEN_POULTRY = "poultry";
    public static final String ALLERGEN_FISH = "fish";
    public static final String ALLERGEN_SHELLFISH = "shellfish";
    public static final String ALLERGEN_EGG = "egg";
    public static final String ALLERGEN_TREENUT = "treenut";
    public static final String ALLERGEN_PEANUT = "peanut";
    public static final String ALLERGEN_DAIRY = "dairy";
    public static final String ALLERGEN_PORK = "pork";
    public static final String ALLERGEN_RED_MEAT = "red_meat";

    @SerializedName( "allergens" )
    public Set<String> allergens;

    @SerializedName( "diet" )
    public String diet;

    /**
     * Filled only by fromSharedPreferences; toSharedPreferences writes its parameter instead of
     * this field.
     */
    public boolean dirty;

    public void toSharedPreferences( final Context context, final boolean dirty )
    {
        // commit writes synchronously, so the values can be read back at once, but it blocks the
        // calling thread.
        PrefUtils.getPreferences( context ).edit()
                .putStringSet( "allergens", allergens )
                .putString( "diet", diet )
                .putBoolean( "dirty", dirty )
                .commit();
    }

    /**
     * Each non-null allergen becomes a key with "_free" added, for example {"gluten", "soy"} gives
     * {gluten_free=true, soy_free=true}. The allergens set must not be null.
     */
    public Map<String, Boolean> getFiltersMap()
    {
        final Map<String, Boolean> filters = new HashMap<>();
        for( final String allergen : allergens )
        {
            if( allergen != null )
            {
                filters.put( allergen + "_free", true );
            }
        }
        return filters;
    }

    /**
     * If nothing was saved, allergens is an empty set, diet is null and dirty is false.
     */
    public static Diet fromSharedPreferences( final Context context )
    {
        final SharedPreferences sp = PrefUtils.getPreferences( context );
        final Diet myDiet = new Diet();
        myDiet.allergens = sp.getStringSet( "allergens", Collections.<String>emptySet() );
        myDiet.diet = sp.getString( "diet", null );
        myDiet.dirty = sp.getBoolean( "dirty", false );
        return myDiet;
    }
}
