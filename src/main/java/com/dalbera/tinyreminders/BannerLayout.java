/*
 * Stacks one ImageView per URL vertically, each with equal weight, and hands each view to a
 * caller-supplied ImageLoader to fill. setImageLoader must be called before setViewUrls, because
 * setViewUrls calls the loader for every URL. The click listener may be set or replaced at any
 * time, since each click handler reads the field only when it is tapped.
 */
package com.dalbera.tinyreminders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Shows one image a url, one under another, each loaded by the ImageLoader; a tap on image i
 * reaches the OnBannerItemClickListener with i.
 */
public class BannerLayout extends LinearLayout {

    /**
     * The caller supplies this to load a path into a view; this class does no image loading
     * itself.
     */
    public interface ImageLoader {
        void displayImage(Context context, String path, ImageView imageView);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private ImageLoader imageLoader;
    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    /**
     * Replaces every child, so calling it twice with a two-URL list still leaves two views; an
     * empty list just clears the layout.
     */
    public void setViewUrls(List<String> urls) {
        removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            // The anonymous handler can only capture an effectively final local, so each view gets
            // its own copy of the index rather than the loop counter.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the fallback banners come without a listener
                    if (onBannerItemClickListener != null)
                        onBannerItemClickListener.onItemClick(position);
                }
            });
            // Height 0 with weight 1 splits the layout's height equally, for example half each for
            // two URLs.
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            imageLoader.displayImage(getContext(), urls.get(i), imageView);
        }
    }
}
