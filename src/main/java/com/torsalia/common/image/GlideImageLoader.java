/*
 * Loads images with Glide, fetching them through the given OkHttpClient and letting subclasses
 * rewrite each URL for the target size through resizeUrl. UrlResizer is the model loader: it turns
 * a String URL and the size Glide asks for into the URL to fetch. That URL then goes through the
 * OkHttp loader registered in the constructor.
 */
package com.torsalia.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class GlideImageLoader extends ImageLoader {
    private final RequestManager.ImageModelRequest<String> mGlideRequest;

    public GlideImageLoader(Context context, OkHttpClient httpClient) {
        // Registers on the Glide singleton, so it affects every Glide load in the process, not
        // only this loader's.
        Glide.get(context).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(httpClient));
        mGlideRequest = Glide.with(context).using(new UrlResizer(context));
    }

    @Override
    public void loadImage(String url, ImageView view, int placeholder, boolean fit) {
        DrawableRequestBuilder<String> requestBuilder = mGlideRequest
                .load(url)
                .placeholder(placeholder);
        if (fit) {
            requestBuilder.centerCrop();
        }
        requestBuilder.into(view);
    }

    private class UrlResizer extends BaseGlideUrlLoader<String> {
        public UrlResizer(Context context) {
            super(context);
        }

        @Override
        protected String getUrl(String model, int width, int height) {
            return resizeUrl(model, width, height);
        }
    }
}
