package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.torsalia.TorsaliaApplication;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.util.ViewHolder;

import javax.inject.Inject;

/**
 * SimpleCursorAdapter that binds by column index and loads images through the ImageLoader. The
 * indexes are kept here, because the super class derives its own from column names on every
 * swapCursor.
 */
public class TorsaliaCursorAdapter extends SimpleCursorAdapter {

    @Inject ImageLoader mImageLoader;

    private final int[] mFromIndexes;

    public TorsaliaCursorAdapter(Context context, int layout, Cursor c, int[] from, int[] to) {
        // With an empty name array the super class looks up no columns, and the to ids still reach
        // mTo, which bindView reads.
        super(context, layout, c, new String[0], to, 0);
        // mFromIndexes[i] is the column index for view mTo[i] and must be at least as long as mTo.
        mFromIndexes = from;
        TorsaliaApplication.get(context).component().inject(this);
    }

    /**
     * A ViewBinder gets the first chance at each view. Otherwise only TextView and ImageView are
     * bound, and a null value binds as "".
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewBinder binder = getViewBinder();
        for (int i = 0; i < mTo.length; i++) {
            View v = ViewHolder.get(view, mTo[i]);
            // Ids missing from a row's layout are skipped.
            if (v != null) {
                boolean bound = false;
                if (binder != null) {
                    bound = binder.setViewValue(v, cursor, mFromIndexes[i]);
                }
                if (!bound) {
                    String text = cursor.getString(mFromIndexes[i]);
                    if (text == null) {
                        text = "";
                    }
                    if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setViewImage((ImageView) v, text);
                    } else {
                        throw new IllegalStateException(
                                "TorsaliaCursorAdapter can bind values only to TextView and ImageView!");
                    }
                }
            }
        }
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        // The value is handed to the ImageLoader as a URL, in place of the super class's resource
        // id or Uri handling.
        mImageLoader.loadImage(value, v, 0);
    }
}
