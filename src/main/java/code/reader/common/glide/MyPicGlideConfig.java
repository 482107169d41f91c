/*
 * Gives request options the shared "img_book_none" drawable as both placeholder and error image.
 */
package code.reader.common.glide;

import code.reader.common.base.TApplication;
import code.reader.common.utils.ResUtils;

import com.bumptech.glide.request.RequestOptions;

/**
 * Description: 自定义RequestOptions配置类,供GlideOptions使用
 */
public class MyPicGlideConfig {
    public static void picConfig(RequestOptions options) {
        int errId = ResUtils.getIdByName(TApplication.instance, "drawable", "img_book_none");
        // Return values are discarded, so the options must change in place.
        options.placeholder(errId);
        options.error(errId);
    }
}
