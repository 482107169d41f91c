/*
 * Gets Glide's request manager for a context and casts it to GlideRequests.
 */
package code.reader.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Description: 自定义GlideApp,使GlideRequest支持设置参数。
 */
public final class GlideApp {

    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
