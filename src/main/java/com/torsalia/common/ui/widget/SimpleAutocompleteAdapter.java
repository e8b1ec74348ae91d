/*
 * Supplies rows to an AutoCompleteTextView through its Filter. performFiltering asks the subclass
 * for matches, and publishResults swaps them into mItems and notifies the view. getCount, getItem
 * and getView then read that list.
 */
package com.torsalia.common.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Suggestions for an AutoCompleteTextView, fetched by getAutocomplete on the filter's worker
 * thread; each row shows the item's toString().
 */
public abstract class SimpleAutocompleteAdapter<T> extends BaseAdapter implements Filterable {
    private final LayoutInflater mInflater;
    /**
     * Replaced as a whole by publishResults, never changed in place.
     */
    private ArrayList<T> mItems = new ArrayList<>();

    private final Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint, or null from getAutocomplete, leaves values null and count 0,
            // which publishResults turns into an empty list.
            ArrayList<T> items = constraint != null ? getAutocomplete(constraint) : null;
            if (items != null) {
                results.values = items;
                results.count = items.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Falling back to a new empty list keeps mItems non-null for getCount and getItem.
            mItems = results.values != null ? (ArrayList<T>) results.values : new ArrayList<T>();
            notifyDataSetChanged();
        }
    };

    public SimpleAutocompleteAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Runs off the main thread, so it may block on the network.
     */
    protected abstract ArrayList<T> getAutocomplete(CharSequence constraint);

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change with every new result set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Not attached to the parent, since the list adds the row itself; a recycled
            // convertView is reused as it is.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).toString());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
