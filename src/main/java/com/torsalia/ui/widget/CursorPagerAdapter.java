package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalia.TorsaliaApplication;
import com.torsalia.common.image.ImageLoader;

import javax.inject.Inject;

/**
 * One page per cursor row, inflated from a layout. Columns are bound by index: image URLs go to
 * ImageViews through the ImageLoader, anything else is set as text.
 */
public class CursorPagerAdapter extends ViewPagerAdapter {

    @Inject ImageLoader mImageLoader;

    private final Context mContext;
    private final int mLayout;
    /**
     * mFrom and mTo run in parallel: column mFrom[i] fills the view with id mTo[i], so mFrom must
     * be at least as long as mTo.
     */
    private final int[] mFrom;
    private final int[] mTo;
    private Cursor mCursor;
    private OnItemClickListener mOnItemClickListener;

    public CursorPagerAdapter(Context context, int layout, int[] from, int[] to) {
        mContext = context;
        mLayout = layout;
        mFrom = from;
        mTo = to;
        // Injection runs in the constructor, so mImageLoader is set before the pager can call
        // getView.
        TorsaliaApplication.get(context).component().inject(this);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The old cursor is not closed; its loader owns it.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no cursor there are no pages, so getView is not reached before the first
        // swapCursor.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /**
     * Builds a new view on every call: a wrapping pager may show the same row at two positions.
     */
    @Override
    public View getView(ViewGroup container, final int position) {
        View view = LayoutInflater.from(mContext).inflate(mLayout, container, false);
        // Every page moves the one shared cursor, so the click handler moves it back to this
        // page's row.
        mCursor.moveToPosition(position);
        for (int i = 0; i < mTo.length; i++) {
            // Each id in mTo must be in the layout and be an ImageView or a TextView.
            View v = view.findViewById(mTo[i]);
            if (v instanceof ImageView) {
                mImageLoader.loadImage(mCursor.getString(mFrom[i]), (ImageView) v, 0);
            } else {
                ((TextView) v).setText(mCursor.getString(mFrom[i]));
            }
        }
        view.setOnClickListener(v -> {
            // A page built from an earlier cursor may point past the end of the current one.
            if (mOnItemClickListener != null && mCursor.moveToPosition(position)) {
                mOnItemClickListener.onItemClick(mCursor);
            }
        });
        return view;
    }

    public interface OnItemClickListener {
        /**
         * The cursor is moved to the row of the page.
         */
        void onItemClick(Cursor cursor);
    }
}
