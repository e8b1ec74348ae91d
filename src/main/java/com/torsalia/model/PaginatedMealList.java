/*
 * A page of meals from the API that can be iterated directly over its data array. Unlike
 * PaginatedList, the end of the list is found from the page count in the metadata, not from an
 * empty page.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Iterator;

public class PaginatedMealList implements Iterable<Meal>
{
    @SerializedName( "data" )
    public Meal[] data;

    @SerializedName( "metadata" )
    public MetaData metaData;

    public int getNextPage()
    {
        return metaData.page + 1;
    }

    public boolean hasNextPage()
    {
        // For example pages=3 and page=2 gives true (next page 3), while page=3 gives false.
        return metaData.pages > metaData.page;
    }

    @Override
    public Iterator<Meal> iterator()
    {
        // data must not be null, or building the list fails.
        return Arrays.asList( data ).iterator();
    }

    public class MetaData
    {
        @SerializedName( "items_per_page" )
        public int itemsPerPage;

        @SerializedName( "item_count" )
        public int itemCount;

        @SerializedName( "pages" )
        public int pages;

        @SerializedName( "page" )
        public int page;
    }
}
