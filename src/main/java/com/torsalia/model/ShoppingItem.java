/*
 * Holds a shopping-list item from the API, with its links to a meal, ingredient and deal. Its
 * local deals decide which deal id is stored in the row.
 */
package com.torsalia.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public class ShoppingItem
{
    @SerializedName( "shopping_item_id" )
    public String id;

    @SerializedName( "recipe_ingredient_id" )
    public String ingredientId;

    @SerializedName( "deal_id" )
    public String dealId;

    @SerializedName( "meal_id" )
    public String mealId;

    @SerializedName( "name" )
    public String name;

    @SerializedName( "meal_name" )
    public String mealName;

    /**
     * Boxed, so a missing amount stays null and is stored as null.
     */
    @SerializedName( "amount" )
    public Double amount;

    @SerializedName( "measure" )
    public String measure;

    @SerializedName( "checked" )
    public boolean checked;

    @SerializedName( "category" )
    public String category;

    @SerializedName( "local_deals" )
    public Deal[] localDeals;

    public ContentValues toContentValues()
    {
        // A local deal's id wins over the item's own dealId, for example dealId "d1" with
        // localDeals [{id "d7"}] stores "d7".
        String dealId = this.dealId;
        final Deal deal = getDeal();
        if( deal != null )
        {
            dealId = deal.id;
        }

        final ContentValues values = new ContentValues();
        values.put( "shopping_item_id", id );
        values.put( "product_name", name );
        values.put( "meal_id", mealId );
        values.put( "ingredient_id", ingredientId );
        values.put( "deal_id", dealId );
        values.put( "amount", amount );
        values.put( "measure", measure );
        values.put( "checked", checked );
        values.put( "category", category );
        return values;
    }

    /**
     * Gives only the first local deal, and null when the array is null or empty.
     */
    public Deal getDeal()
    {
        return localDeals != null && localDeals.length > 0 ? localDeals[0] : null;
    }
}
