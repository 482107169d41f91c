/*
 * Glide module that moves the disk cache into the app's picture cache directory, capped at 200 *
 * 1024 * 1024 = 209,715,200 bytes.
 */
package code.reader.common.glide;

import android.content.Context;

import code.reader.common.utils.PATHUtils;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Description: 自定义图片等全局配置类
 */
public class MyAppGlideModule extends AppGlideModule {
    /**
     * The path is read once when the class loads.
     */
    public static final String DISK_CACHE_PATH = PATHUtils.getPicCachePath();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

        //磁盘缓存大小
        builder.setDiskCache(new DiskLruCacheFactory(DISK_CACHE_PATH, 200 * 1024 * 1024));
    }
}
