/*
 * RecyclerView adapter that shows one cursor row per item: it inflates the given layout and copies
 * column from[i] into the view with id to[i]. An optional ViewBinder can take over any column.
 * Otherwise text goes to TextViews, and ImageView values go to the injected ImageLoader. Adapter
 * positions map to cursor rows through getItem and getItemCount, which subclasses may override to
 * change that mapping.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalia.TorsaliaApplication;
import com.torsalia.common.image.ImageLoader;

import javax.inject.Inject;

public class SimpleRecyclerCursorAdapter extends RecyclerView.Adapter<SimpleRecyclerCursorAdapter.SimpleViewHolder> {

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Caches the views found by id under itemView. A lookup that finds nothing stores null,
         * which reads back as absent, so that id is searched again next time.
         */
        private SparseArray<View> mViews = new SparseArray<>();

        public SimpleViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T get(int resId) {
            View res;
            if (itemView == null) {
                res = null;
            } else {
                res = mViews.get(resId);
                if (res == null) {
                    res = itemView.findViewById(resId);
                    mViews.put(resId, res);
                }
            }
            return (T) res;
        }
    }

    @Inject ImageLoader mImageLoader;

    private Cursor mCursor;

    private Context mContext;

    private int mLayout;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    private ViewBinder mViewBinder;

    private int[] mTo;

    private int[] mFrom;

    /**
     * Leaves every field unset and skips injection.
     */
    protected SimpleRecyclerCursorAdapter() {}

    public SimpleRecyclerCursorAdapter(final Context context,
                                       int layout,
                                       Cursor c,
                                       int[] from,
                                       int[] to) {

        mContext = context;
        mLayout = layout;
        mCursor = c;
        mTo = to;
        mFrom = from;
        // Fills mImageLoader from the application's Dagger component; setViewImage depends on it.
        TorsaliaApplication.get(context).component().inject(this);
    }

    @Override public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(mLayout, viewGroup, false);
        return new SimpleViewHolder(v);
    }

    @Override public void onBindViewHolder(final SimpleViewHolder viewHolder, final int position) {

        // Moves the cursor to the row being bound
        getItem(position);

        // A new listener is set on each bind. It keeps this bind's position and reads
        // mOnItemClickListener only at click time, so a listener set later still fires. The
        // AdapterView argument is always null.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(null, viewHolder.itemView, position, getItemId(position));
                }
            }
        });

        final ViewBinder binder = getViewBinder();
        final int count = mTo.length;
        final int[] from = mFrom;
        final int[] to = mTo;

        for (int i = 0; i < count; i++) {
            View v = viewHolder.get(to[i]);
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    // Returning true marks the view as handled and skips the default text or image
                    // binding.
                    bound = binder.setViewValue(v, mCursor, from[i], position);

                }
                if (!bound) {
                    // SQL NULL becomes an empty string, so text views are cleared rather than
                    // keeping a recycled row's text.
                    String text = mCursor.getString(from[i]);
                    if (text == null) {
                        text = "";
                    }
                    if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setViewImage((ImageView) v, text);
                    } else {
                        throw new IllegalStateException(v.getClass().getName() + " is not a  view that can be bounds by this SimpleCursorAdapter");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null cursor shows no items.
        return mCursor != null ? mCursor.getCount() : 0;
    }

    public Cursor getItem(int position) {
        // Returns null when the position lies outside the cursor's rows, for example 5 on a 5-row
        // cursor.
        return mCursor.moveToPosition(position) ? mCursor : null;
    }

    public void swapCursor(Cursor cursor) {
        // The previous cursor is neither closed nor returned, so it stays with the caller. Passing
        // the same cursor again does not notify.
        if (mCursor != cursor) {
            mCursor = cursor;
            notifyDataSetChanged();
        }
    }

    protected Context getContext() {
        return mContext;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setViewBinder(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    public ViewBinder getViewBinder() {
        return mViewBinder;
    }

    public void setViewImage(ImageView view, String value) {
        // Passes the column's text and the target view to the injected loader.
        mImageLoader.loadImage(value, view, 0);
    }

    public void setViewText(TextView v, String text) {
        v.setText(text);
    }

    /**
     * Per-column hook consulted before the default binding; position is the adapter position being
     * bound.
     */
    public interface ViewBinder {
        boolean setViewValue(View view, Cursor cursor, int columnIndex, int position);
    }
}
