/*
 * Shows a list of items as rows whose text1 view holds each item's toString(), tracks which items
 * are selected, and reports row clicks to an AdapterView-style listener. Filtering always works
 * from a snapshot taken in setItems, not from the live list. The background Filter builds the
 * matching subset, and animateTo then edits the live list step by step toward that subset. Each
 * edit is paired with the matching notify call so the RecyclerView animates removals, insertions
 * and moves.
 */
package com.torsalia.common.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<SimpleViewHolder<T>> implements Filterable {

    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    /**
     * This is the live list that animateTo edits, so it must be modifiable whenever filtering is
     * used.
     */
    private List<T> mItems;
    private final int mLayout;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private Filter mFilter;
    /**
     * An unmodifiable snapshot from the last setItems call, which every filter run reads from.
     */
    private List<T> mOriginalItems;

    /**
     * When this is left at 0, neither mode applies and setSelected changes no selection, only
     * refreshing the row.
     */
    private int mSelectionMode;
    /**
     * Membership here uses equals and hashCode, so items that are equal share one selected state.
     */
    private Set<T> mSelectedItems = new HashSet<>();

    public SimpleRecyclerAdapter() {
        this(android.R.layout.simple_list_item_1);
    }

    public SimpleRecyclerAdapter(int layout) {
        // The cast picks the List overload, because a bare null would match both the List and the
        // array constructors.
        this(layout, (List<T>) null);
    }

    public SimpleRecyclerAdapter(int layout,  T[] items) {
        // a modifiable copy, since filtering adds and removes items
        this(layout, new ArrayList<T>(Arrays.asList(items)));
    }

    public SimpleRecyclerAdapter(int layout, List<T> items) {
        mLayout = layout;
        setItems(items);
    }

    public void setItems(List<T> items) {
        // The copy keeps the snapshot fixed when the caller's list or animateTo changes the live
        // list later.
        mOriginalItems = items != null ? Collections.unmodifiableList(new ArrayList<T>(items)) : null;
        // No copy is made here, so the caller's own list becomes the live list that filtering
        // edits.
        mItems = items;
        notifyDataSetChanged();
    }

    public void clear(){
        mOriginalItems = null;
        // With both lists null, getItemCount returns 0 and a filter run returns null results,
        // which publishResults ignores.
        mItems = null;
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayout, parent, false);
        return new SimpleViewHolder<T>(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder<T> holder, final int position) {
        final T item = getItem(position);
        holder.item = getItem(position);
        TextView tv = holder.get(android.R.id.text1);
        if (tv != null) {
            tv.setText(item.toString());
        }
        // The selected flag drives the row's selected drawable state, so a rebind always shows the
        // current selection.
        holder.itemView.setSelected(isSelected(item));
        // The position is read at the click, since a move does not rebind the row.
        holder.itemView.setOnClickListener(view -> {
            final int current = holder.getAdapterPosition();
            SimpleRecyclerAdapter.this.notifyItemClick(view, current);
            // This toggles the clicked item, using the item captured at bind time together with
            // the row's current position.
            setSelected(current, item, !isSelected(item));
        });
    }

    public void setSelectionMode(int mode) {
        mSelectionMode = mode;
    }

    public boolean isSelected(T item) {
        return mSelectedItems.contains(item);
    }

    /**
     * In single mode, selecting B while A is selected removes A, refreshes A's row and then adds
     * B, leaving one item selected. Passing false instead clears the selection.
     */
    public void setSelected(int position, T item, boolean selected) {
        if (mSelectionMode == CHOICE_MODE_SINGLE) {
            // deselect existing selection
            Iterator<T> itr = mSelectedItems.iterator();
            if (itr.hasNext()) {
                // The old row is found by reference through getItemPosition, which scans the live
                // list.
                int oldPosition = getItemPosition(itr.next());
                itr.remove();
                notifyItemChanged(oldPosition);
            }
            // deselect others
            mSelectedItems.clear();
            // select current
            if (selected) {
                mSelectedItems.add(item);
            }
        } else if (mSelectionMode == CHOICE_MODE_MULTIPLE) {
            if (selected) {
                mSelectedItems.add(item);
            } else {
                mSelectedItems.remove(item);
            }
        }
        // The item goes along as a change payload, and this runs in every mode.
        notifyItemChanged(position, item);
    }

    private int getItemPosition(T item) {
        // A linear scan that compares references rather than using equals. It returns -1 when the
        // item is not in the live list.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    protected void notifyItemClick(final View view, final int position) {
        if (mOnItemClickListener != null) {
            // The parent argument is null because a RecyclerView is not an AdapterView. The id
            // comes from getItemId, which this class does not override.
            mOnItemClickListener.onItemClick(null, view, position, getItemId(position));
        }
    }

    public T getItem(int position) {
        // Callers must pass a position below getItemCount, since the list is read directly.
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily on first use, and that one instance is then reused for
        // every call.
        if (mFilter == null) {
            mFilter = new SimpleFilter();
        }
        return mFilter;
    }

    public void filter(CharSequence constraint) {
        getFilter().filter(constraint);
    }

    /**
     * Subclasses override this to decide what matches. By default no item matches a non-empty
     * constraint. The constraint arrives lowercased and trimmed.
     */
    protected boolean matchesKeyword(T item, String constraint) {
        return false;
    }

    private class SimpleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Filter runs this method on a worker thread and then passes its result to
            // publishResults on the UI thread.
            FilterResults results = new FilterResults();
            if (mOriginalItems == null) {
                results = null;
            } else {
                // Each run fills a list of its own, so results being applied are never changed.
                final List<T> filteredList = new ArrayList<>();
                // A null or empty constraint restores every original item, in original order.
                if (constraint == null || constraint.length() == 0) {
                    filteredList.addAll(mOriginalItems);
                } else {
                    // For example, the input "  Foo " becomes "foo" before any item is tested.
                    final String filterPattern = constraint.toString().toLowerCase().trim();
                    for (T item : mOriginalItems) {
                        if (matchesKeyword(item, filterPattern)) {
                            filteredList.add(item);
                        }
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null && results.values != null) {
                animateTo((List<T>) results.values);
            }
        }
    }

    /**
     * The order matters. For example, a current list [A,B,C] with target [C,A,D] works out like
     * this: removals drop B to give [A,C]. Additions insert D at index 2 to give [A,C,D]. Moves
     * then shift A from index 0 to index 1, which gives [C,A,D].
     */
    public void animateTo(List<T> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(List<T> newModels) {
        // Walking backward means a removal never shifts an index that has not yet been visited.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            final T model = mItems.get(i);
            if (!newModels.contains(model)) {
                removeItemAt(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<T> newModels) {
        // Once removals are done, each missing model goes in at its target index, and every
        // earlier index already holds an item.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final T model = newModels.get(i);
            if (!mItems.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<T> newModels) {
        // Going from the last target index down, each move places one model and leaves later slots
        // untouched.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final T model = newModels.get(toPosition);
            final int fromPosition = mItems.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public T removeItemAt(int position) {
        final T model = mItems.remove(position);
        // Each change to the live list is followed at once by its matching notify call, so the
        // view's count stays in step with the list.
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, T model) {
        mItems.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final T model = mItems.remove(fromPosition);
        mItems.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
}
