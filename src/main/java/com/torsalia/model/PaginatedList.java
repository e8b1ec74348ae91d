/*
 * A generic Gson model for one page of results from the API. It can be iterated directly over its
 * data array and uses the page metadata to work out the next page number.
 */
package com.torsalia.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Iterator;

public class PaginatedList<T> implements Iterable<T>
{
    @SerializedName( "data" )
    public T[] data;

    @SerializedName( "metadata" )
    public MetaData metaData;

    public int getNextPage()
    {
        // The next page is the current one plus one, for example page 2 gives 3, whether or not it
        // exists.
        return metaData.page + 1;
    }

    public boolean hasNextPage()
    {
        // An empty page marks the end of the list
        return data.length > 0;
    }

    @Override
    public Iterator<T> iterator()
    {
        // data must not be null, or building the list fails.
        return Arrays.asList( data ).iterator();
    }

    /**
     * Static, so Gson can create it without an enclosing list.
     */
    public static class MetaData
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
