/*
 * Builds a tile view that inflates its own layout into itself. It fills a title, an optional
 * subtitle and a background image from styled XML attributes at construction, or later through the
 * setters.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalia.R;

public class DashboardTile extends FrameLayout {

    private TextView mTitle;
    private TextView mSubTitle;
    private ImageView mBackground;

    public DashboardTile(Context context) {
        this(context, null);
    }

    public DashboardTile(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardTile(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.dashboard_tile, this, true);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mBackground = (ImageView) findViewById(R.id.background);

        if (attrs != null) {
            // Attributes are read by index: 0 is the title, 1 the subtitle, 2 the shade and 3 the
            // image resource; a missing image gives resource id 0.
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.DashboardTile, defStyle, 0);
            setTitle(a.getString(0));
            setSubTitle(a.getString(1));
            setImageResource(a.getResourceId(3, 0));
            int shade = a.getInt(2, 0);
            // A shade of 0, or none, leaves the image unfiltered; otherwise it becomes the alpha
            // of a black DARKEN filter.
            if (shade > 0) {
                mBackground.setColorFilter(Color.argb(shade, 0, 0, 0), PorterDuff.Mode.DARKEN);
            }
            a.recycle();
        }
    }

    /**
     * Switches to light styling: a translucent white LIGHTEN filter replaces any shade filter on
     * the background, and both texts turn black.
     */
    public void inverse() {
        mBackground.setColorFilter(Color.argb(120, 255, 255, 255), PorterDuff.Mode.LIGHTEN);
        mTitle.setTextColor(Color.BLACK);
        mSubTitle.setTextColor(Color.BLACK);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
        // A null subtitle also removes the line from the layout instead of leaving an empty gap.
        mSubTitle.setVisibility(subTitle == null ? View.GONE : View.VISIBLE);
    }

    public void setImageResource(int imageId) {
        mBackground.setImageResource(imageId);
    }

}
