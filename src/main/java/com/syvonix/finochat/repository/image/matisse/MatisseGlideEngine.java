/*
 * Supplies Glide-based image loading to the Matisse picker. Both thumbnail methods decode a still
 * bitmap shown in a square of resize pixels with center crop and the given placeholder, so GIF
 * thumbnails do not animate. Full-size loads use high priority and the requested dimensions, and
 * loadGifImage forces GIF decoding so the preview can animate.
 */
package com.syvonix.finochat.repository.image.matisse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class MatisseGlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                .asBitmap();
        requestBuilder.load(uri);
        // override(resize, resize) fixes the decoded size to a square, and centerCrop fills it
        // without distortion.
        requestBuilder.apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // Same request as loadThumbnail: asBitmap yields a single still frame of the GIF.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context)
                .asBitmap();
        requestBuilder.load(uri);
        requestBuilder.apply(new RequestOptions()
                        .placeholder(placeholder)
                        .override(resize, resize).centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Without asBitmap or asGif, Glide picks the decoded resource type from the data itself.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // asGif makes the request fail for data that is not a GIF rather than falling back to a
        // still image.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context)
                .asGif();
        requestBuilder.load(uri);
        requestBuilder.apply(new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    /**
     * Reports to the picker that this engine can play animated GIFs.
     */
    public boolean supportAnimatedGif() {
        return true;
    }
}
