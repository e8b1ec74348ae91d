/*
 * Groups the rows of a single cursor by the string in one column, which serves as both group key
 * and child key. Each group is drawn from the first row that carries its key and shows that column
 * in android.R.id.text1. Its children are all rows with that key, in cursor order. setCursor is
 * the only way to supply data.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;

public class SimpleGroupCursorAdapter extends MultiGroupCursorTreeAdapter {

    public SimpleGroupCursorAdapter(Context context,
                                    int primaryKeyColumn,
                                    int groupLayout,
                                    int childLayout,
                                    int[] childFrom,
                                    int[] childTo) {
        super(context, primaryKeyColumn, primaryKeyColumn, groupLayout, new int[] { primaryKeyColumn }, new int[] { android.R.id.text1 }, childLayout, childFrom, childTo);
    }

    public void setCursor(Cursor newCursor) {
        if (newCursor != mChildrenCursor) {
            mChildrenCursor = newCursor;
            mGroups.clear();
            mDataMap.clear();
            if (newCursor != null) {
                mRowIDColumn = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
                for (int i = 0; i < newCursor.getCount(); i++) {
                    newCursor.moveToPosition(i);
                    String groupKey = newCursor.getString(mForeignKeyColumn);
                    if (!mDataMap.containsKey(groupKey)) {
                        mDataMap.put(groupKey, new ArrayList<Integer>());
                        // Only the first row of each key becomes a group. Keys x, x, y give
                        // mGroups [0,2] and children {x:[0,1], y:[2]}, whether or not equal keys
                        // sit next to each other.
                        mGroups.add(i);
                    }
                    mDataMap.get(groupKey).add(i);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public Cursor getGroup(int groupPosition) {
        // Positions the shared cursor on the group's first row; the inherited key and child
        // lookups read the row through this override.
        mChildrenCursor.moveToPosition(mGroups.get(groupPosition));
        return mChildrenCursor;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getLong(mRowIDColumn);
    }


    @Override
    public void setChildrenCursor(Cursor childrenCursor) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void setGroupCursor(Cursor cursor) {
        throw new UnsupportedOperationException();
    }
}
