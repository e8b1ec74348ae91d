/*
 * Loads images with a Picasso instance that downloads through the given OkHttpClient. Every
 * request passes through UrlResizer, which swaps in the URL that resizeUrl builds for the
 * request's target width and height.
 */
package com.torsalia.common.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestCreator;

import okhttp3.OkHttpClient;

public class PicassoImageLoader extends ImageLoader {
    private Picasso mPicasso;

    public PicassoImageLoader(Context context, OkHttpClient client) {
        mPicasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(client))
                .requestTransformer(new UrlResizer())
                .build();
    }

    private class UrlResizer implements Picasso.RequestTransformer {
        @Override
        public Request transformRequest(Request request) {
            final String url = request.uri.toString();
            final String newUrl = resizeUrl(url, request.targetWidth, request.targetHeight);
            return request.buildUpon()
                    .setUri(Uri.parse(newUrl))
                    .build();
        }
    }

    @Override
    public void loadImage(String url, ImageView view, int placeholder, boolean fit) {
        final RequestCreator requestCreator = mPicasso.load(url)
                .fit();
        // Picasso rejects resource id 0, so 0 means no placeholder through the null drawable
        // overload.
        if (placeholder != 0)
            requestCreator.placeholder(placeholder);
        else
            requestCreator.placeholder(null);
        if (fit)
            requestCreator.centerCrop();

        requestCreator.into(view);
    }
}
