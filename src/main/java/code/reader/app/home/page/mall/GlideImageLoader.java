/*
 * Banner image loader that treats each banner item as BannerData and loads its picture from the
 * app's banner base URL joined with picUrl.
 */
package code.reader.app.home.page.mall;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import code.reader.bean.BannerData;
import code.reader.common.base.TApplication;
import code.reader.common.glide.ImgUtils;

import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(final Context context, Object path, ImageView imageView) {
        BannerData data = (BannerData) path;
        String url = "";
        // With no data or no picUrl, an empty URL is passed to ImgUtils.setBookPic.
        if(data != null && !TextUtils.isEmpty(data.picUrl))
            url = TApplication.instance.getBANNER_PIC_URL() + "/" + data.picUrl;
        ImgUtils.setBookPic(context, imageView, url);
    }
}
