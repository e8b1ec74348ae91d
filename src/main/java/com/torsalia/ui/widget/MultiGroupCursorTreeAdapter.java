/*
 * Shows an expandable list whose groups are rows of the base class's group cursor and whose
 * children all come from one flat children cursor, matched by a key string. calculateChildren maps
 * each foreign key value to the children cursor rows that carry it. calculateGroups then keeps
 * only the group rows whose primary key has at least one child, and mGroups maps each visible
 * group position to its cursor row. Every count, lookup and id goes through these two tables, so
 * both are rebuilt, children first, whenever a cursor changes.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.torsalia.common.util.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiGroupCursorTreeAdapter extends SimpleCursorTreeAdapter {
    protected final int[] mGroupFrom;

    protected final int[] mGroupTo;

    protected final int mPrimaryKeyColumn;

    protected final int mForeignKeyColumn;

    protected final int[] mChildFrom;

    protected final int[] mChildTo;

    /**
     * Set only from a non-null children cursor; getChildId reads each child's _id through it.
     */
    protected int mRowIDColumn;

    protected final Context mContext;

    /**
     * Maps each visible group position to its group cursor row, in ascending order; groups with no
     * children get no entry.
     */
    protected ArrayList<Integer> mGroups = new ArrayList<>();

    /**
     * Maps each group key to the children cursor rows under it, in cursor order.
     */
    protected final Map<String, List<Integer>> mDataMap = new HashMap<>();

    protected Cursor mChildrenCursor;

    public MultiGroupCursorTreeAdapter(final Context context,
                                       int primaryKeyColumn,
                                       int foreignKeyColumn,
                                       int groupLayout,
                                       int[] groupFrom,
                                       int[] groupTo,
                                       int childLayout,
                                       int[] childFrom,
                                       int[] childTo) {
        // The cursors and the base class's column arrays are all passed as null. Data arrives
        // through setGroupCursor and setChildrenCursor, and binding uses the arrays kept here.
        super(context, null, groupLayout, null, null, childLayout, null, null);
        mContext = context;
        mPrimaryKeyColumn = primaryKeyColumn;
        mForeignKeyColumn = foreignKeyColumn;
        mGroupFrom = groupFrom;
        mGroupTo = groupTo;
        mChildFrom = childFrom;
        mChildTo = childTo;
    }

    private void calculateGroups() {
        // Calls the super methods, which take raw group rows, because the overrides read mGroups
        // while it is being rebuilt. Example: children keys a, b, a give {a:[0,2], b:[1]}; group
        // keys a, c, b then give mGroups [0,2], which hides c, and getGroup(1) is group row 2.
        int count = super.getGroupCount();
        mGroups.clear();
        // Without a children cursor every group is hidden.
        if (count == 0 || mChildrenCursor == null) {
            return;
        }
        for (int i = 0; i < count; i++) {
            String key = super.getGroup(i).getString(mPrimaryKeyColumn);
            List<Integer> children = mDataMap.get(key);
            if (children != null && children.size() > 0) {
                mGroups.add(i);
            }
        }
    }

    private void calculateChildren() {
        mDataMap.clear();
        if (mChildrenCursor == null) {
            return;
        }
        for (int i = 0; i < mChildrenCursor.getCount(); i++) {
            mChildrenCursor.moveToPosition(i);
            String groupKey = mChildrenCursor.getString(mForeignKeyColumn);
            if (!mDataMap.containsKey(groupKey)) {
                mDataMap.put(groupKey, new ArrayList<Integer>());
            }
            mDataMap.get(groupKey).add(i);
        }
    }

    private String getGroupKey(int groupPosition) {
        return getGroup(groupPosition).getString(mPrimaryKeyColumn);
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    /**
     * Inverse of mGroups: with the table above, row 2 gives 1. A hidden or absent row returns 0,
     * the same as the first visible group.
     */
    public int getGroupPosition(int position) {
        for (int i = 0; i < mGroups.size(); i++) {
            if (mGroups.get(i) == position) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Cursor getGroup(int groupPosition) {
        return super.getGroup(mGroups.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return super.getGroupId(mGroups.get(groupPosition));
    }

    @Override
    public void setGroupCursor(Cursor cursor) {
        super.setGroupCursor(cursor);
        // Group visibility depends on the new group rows, so the list is recomputed here and the
        // list told again, as the notice of the new cursor came before it.
        calculateGroups();
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Cursor cursor = getGroup(groupPosition);
        if (null == cursor) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        View v;
        if (convertView == null) {
            v = newGroupView(mContext, cursor, isExpanded, parent);
        } else {
            v = convertView;
        }
        bindGroupView(v, mContext, cursor, isExpanded);
        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Integer> children = mDataMap.get(getGroupKey(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getLong(mRowIDColumn);
    }

    /**
     * Per-group children cursors are refused here and in setChildrenCursor(int, Cursor); all
     * children come from the cursor given to setChildrenCursor(Cursor).
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Cursor getChild(int groupPosition, int childPosition) {
        // Moves the shared children cursor to this child's row and returns it, so the result stays
        // valid only until the next getChild call or index rebuild moves it.
        final int offset = mDataMap.get(getGroupKey(groupPosition)).get(childPosition);
        getChildrenCursor().moveToPosition(offset);
        return getChildrenCursor();
    }

    public Cursor getChildrenCursor() {
        return mChildrenCursor;
    }

    /**
     * Children are indexed before groups because group visibility reads mDataMap. A null cursor
     * empties both tables and invalidates the list; otherwise the new cursor must have an _id
     * column, or getColumnIndexOrThrow throws.
     */
    public void setChildrenCursor(Cursor newCursor) {
        if (newCursor != mChildrenCursor) {
            mChildrenCursor = newCursor;
            calculateChildren();
            calculateGroups();
            if (newCursor != null) {
                mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
        throw new UnsupportedOperationException();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        final Cursor cursor = getChild(groupPosition, childPosition);
        if (null == cursor) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        View v;
        if (convertView == null) {
            v = newChildView(mContext, cursor, isLastChild, parent);
        } else {
            v = convertView;
        }
        bindChildView(v, mContext, cursor, isLastChild);
        return v;
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        bindView(view, cursor, mGroupFrom, mGroupTo);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        bindView(view, cursor, mChildFrom, mChildTo);
    }

    /**
     * There is no super call, so the base class's collapse and expand handling does not run;
     * children here come from the one shared cursor.
     */
    @Override
    public void onGroupCollapsed(int groupPosition) {

    }

    @Override
    public void onGroupExpanded(int groupPosition) {

    }

    /**
     * For each index i, a view that ViewHolder.get does not return for to[i] is skipped. Otherwise
     * the adapter's ViewBinder gets the first try, and if it returns false the column's string
     * goes to setViewText or setViewImage, with SQL NULL passed as an empty string. Other view
     * types throw. from needs at least as many entries as to.
     */
    private void bindView(View view, Cursor cursor, int[] from, int[] to) {
        final ViewBinder binder = getViewBinder();
        int count = to.length;
        for (int i = 0; i < count; i++) {
            View v = ViewHolder.get(view, to[i]);
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, cursor, from[i]);
                }
                if (!bound) {
                    String text = cursor.getString(from[i]);
                    if (text == null) {
                        text = "";
                    }
                    if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setViewImage((ImageView) v, text);
                    } else {
                        throw new IllegalStateException(
                                "SimpleCursorTreeAdapter can bind values only to TextView and ImageView!");
                    }
                }
            }
        }
    }
}
