/*
 * Base for the image loaders: the three-argument loadImage always center-crops, and resizeUrl
 * returns the URL unchanged unless a subclass overrides it.
 */
package com.torsalia.common.image;

import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void loadImage(String url, ImageView view, int placeholder, boolean fit);

    public void loadImage(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, true);
    }

    protected String resizeUrl(String url, int width, int height) {
        return url;
    }
}
