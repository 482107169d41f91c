// Stand-in for the image banner view (com.youth.banner.Banner, 1.4.x): a FrameLayout with one ImageView per
// image, filled by the given ImageLoader, only the current one visible. After start() it moves on by itself
// every delay; a tap reports the current position.
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's banner, which is built on a ViewPager with indicators and titles, pages
 * here cannot be swiped and show no indicator; they change only on the timer.
 */
public class Banner extends FrameLayout {

    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private OnBannerListener listener;
    private final List<Object> images = new ArrayList<>();
    private int current;
    private boolean playing;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!playing || getChildCount() < 2) return;
            show((current + 1) % getChildCount());
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && getChildCount() > 0) listener.OnBannerClick(current);
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) images.addAll(imageUrls);
        return this;
    }

    /** Builds the pages from the images, shows the first and starts moving on every delay. */
    public Banner start() {
        stopAutoPlay();
        removeAllViews();
        for (Object image : images) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (imageLoader != null) imageLoader.displayImage(getContext(), image, imageView);
        }
        show(0);
        playing = true;
        postDelayed(next, delayTime);
        return this;
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(next);
    }

    private void show(int position) {
        current = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == position ? VISIBLE : GONE);
        }
    }
}
