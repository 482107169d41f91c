/*
 * Subclass of Glide's RequestOptions whose overrides each call the parent setter and cast the
 * result back, so a chain such as placeholder(...).error(...) keeps the GlideOptions type and can
 * still reach picConfig. GlideRequest and GlideRequests make sure the options a request holds are
 * GlideOptions, and picConfig hands this object to MyPicGlideConfig to set the shared placeholder
 * and error image.
 */
package code.reader.common.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Description: 自定义GlideOptions,继承自RequestOptions。
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
    @Override
    public final GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final GlideOptions useAnimationPool(boolean flag) {
        return (GlideOptions) super.useAnimationPool(flag);
    }

    @Override
    public final GlideOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public final GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public final GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public final GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @Override
    public final GlideOptions skipMemoryCache(boolean skip) {
        return (GlideOptions) super.skipMemoryCache(skip);
    }

    @Override
    public final GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public final GlideOptions signature(Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    @Override
    public final GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public final <T> GlideOptions set(Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public final GlideOptions decode(Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @Override
    public final GlideOptions downsample(DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @Override
    public final GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public final GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public final GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public final GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    @Override
    public final GlideOptions apply(RequestOptions options) {
        return (GlideOptions) super.apply(options);
    }

    /**
     * super.lock() returns the parent type, so this is returned directly to keep the GlideOptions
     * type.
     */
    @Override
    public final GlideOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public final GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * Applies the app's standard cover-image placeholder and error drawable to these options and
     * returns the options that carry them.
     */
    public GlideOptions picConfig() {
        // When auto-clone is on, the copy is configured instead and the locked original stays
        // unchanged; Glide's clone clears the lock and auto-clone flags, so the recursive call on
        // the copy takes the direct path.
        if (isAutoCloneEnabled()) return clone().picConfig();
        // MyPicGlideConfig ignores the values its setter calls return, so this step depends on
        // those calls changing this object in place, which holds because auto-clone is off on this
        // path.
        MyPicGlideConfig.picConfig(this);
        return this;
    }
}
