/*
 * Loads a banner image from path into the given ImageView through Picasso's shared instance,
 * serving as BannerLayout's image loader.
 */
package com.dalbera.tinyreminders;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoImageLoader implements BannerLayout.ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        Picasso.get()
                .load(path)
                .into(imageView);
    }
}
