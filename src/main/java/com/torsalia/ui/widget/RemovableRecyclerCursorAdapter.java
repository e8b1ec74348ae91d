/*
 * Hides rows of the underlying cursor without changing the cursor, so removals can be undone.
 * mRemoved holds the hidden rows as cursor positions. getItem, getItemViewType and getItemId map
 * their adapter position past those rows through getShiftedPosition, and restoreLast undoes the
 * most recent removal first.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class RemovableRecyclerCursorAdapter extends SimpleRecyclerCursorAdapter {

    private Stack<Integer> mRemoved = new Stack<>();

    public RemovableRecyclerCursorAdapter(Context context, int layout, Cursor c, int[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    @Override
    public void swapCursor(Cursor cursor) {
        super.swapCursor(cursor);
        // Removed positions refer to the old cursor's rows, so they are dropped.
        mRemoved.clear();
    }

    public void remove(int position) {
        // Stored as a cursor position so the entry stays valid while other rows are hidden or
        // restored.
        mRemoved.push(getShiftedPosition(position));
        notifyItemRemoved(position);
        // Rows below are bound again, so their clicks report their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public void restoreLast() {
        if (!mRemoved.isEmpty()) {
            // pop runs before the unshift, so the restored row no longer counts against itself.
            // The result is the adapter position at which the row reappears.
            final int position = getUnShiftedPosition(mRemoved.pop());
            notifyItemInserted(position);
            notifyItemRangeChanged(position + 1, getItemCount() - position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() - mRemoved.size();
    }

    @Override
    public Cursor getItem(int position) {
        return super.getItem(getShiftedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(getShiftedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(getShiftedPosition(position));
    }

    /**
     * Example: with rows 1 and 2 removed, adapter position 1 passes 1 to become 2, then passes 2
     * to become 3.
     */
    private int getShiftedPosition(int position) {
        // In ascending order: a removal below another one shifts it too.
        List<Integer> sorted = new ArrayList<>(mRemoved);
        Collections.sort(sorted);
        for (int removed : sorted) {
            if (removed <= position) {
                position++;
            }
        }
        return position;
    }

    public int getUnShiftedPosition(int position) {
        for (int removed : mRemoved) {
            if (removed <= position) {
                position--;
            }
        }
        return position;
    }

}
