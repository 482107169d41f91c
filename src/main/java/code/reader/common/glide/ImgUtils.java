/*
 * Loads book covers and other images into ImageViews. Cover requests get the standard placeholder
 * and error drawable from picConfig. They then get rounded corners or a blur before into() starts
 * the load. getUrlFromBookInfo turns a book's stored cover value into a full address and writes
 * the trimmed value back into the BookInfo.
 */
package code.reader.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import code.reader.bean.BookInfo;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConstant;
import code.reader.common.utils.ResUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class ImgUtils {
    public static void setBookPicBlur(Context context, ImageView iv, BookInfo bookInfo, int radius) {
        GlideRequest<Drawable> request = GlideApp.with(context).load(getUrlFromBookInfo(bookInfo)).picConfig();
        loadImg(addBlur(request, radius), iv);
    }

    public static void setBookPicBlur(Context context, ImageView iv, BookInfo bookInfo) {
        // Default value 10 is passed as the second BlurTransformation argument.
        setBookPicBlur(context, iv, bookInfo, 10);
    }

    public static void setBookPic(Context context, ImageView iv, BookInfo bookInfo) {
        setBookPic(context, iv, getUrlFromBookInfo(bookInfo));
    }

    public static void setBookPic(Context context, ImageView iv, String url) {
        GlideRequest<Drawable> request = GlideApp.with(context).load(url).picConfig();
        // Covers get 5-pixel rounded corners through Glide's RoundedCorners.
        loadImg(addRound(request, 5), iv);
    }

    public static void setImg(Context context, ImageView mIconIv, String url, String errRes, String holderRes) {
        GlideRequest<Drawable> request = GlideApp.with(context).load(url);
        // Resource names are looked up as drawables; an empty name leaves that image unset rather
        // than failing.
        if (!TextUtils.isEmpty(errRes)) request.error(ResUtils.getIdByName(context, "drawable", errRes));
        if (!TextUtils.isEmpty(holderRes)) request.placeholder(ResUtils.getIdByName(context, "drawable", holderRes));
        loadImg(request, mIconIv);
    }

    private static GlideRequest<Drawable> addRound(GlideRequest<Drawable> request, int radius) {
        request = request.apply(RequestOptions.bitmapTransform(new RoundedCorners(radius)));
        return request;
    }

    /**
     * 高斯模糊
     */
    private static GlideRequest<Drawable> addBlur(GlideRequest<Drawable> request, int radius) {
        // In the library's constructor the first argument is the blur radius, fixed here at 25,
        // and the second is the sampling factor, which comes from the radius parameter.
        request = request.apply(RequestOptions.bitmapTransform(new BlurTransformation(25, radius)));
        return request;
    }

    /**
     * 加载图片
     */
    private static void loadImg(GlideRequest<Drawable> request, ImageView iv) {
        request.into(iv);
    }

    /**
     * Builds a cover address, changing bookInfo.mCoverURL in place. An absolute value with path
     * "/thumb/pic/a.jpg" loses "/thumb", is cut at "/pic" to "/pic/a.jpg", and becomes PIC_URL +
     * "/pic/a.jpg". A relative "pic/a.jpg" becomes PIC_URL + "/pic/a.jpg". An empty value, or an
     * absolute one without "/pic", falls back to the address built from the book id.
     */
    private static String getUrlFromBookInfo(BookInfo bookInfo) {
        String url;
        if (!TextUtils.isEmpty(bookInfo.mCoverURL)) {
            if (bookInfo.mCoverURL.contains("/thumb"))
                bookInfo.mCoverURL = bookInfo.mCoverURL.replace("/thumb", "");
            if (bookInfo.mCoverURL.startsWith("http")) {
                if (bookInfo.mCoverURL.contains("/pic")) {
                    bookInfo.mCoverURL = bookInfo.mCoverURL.substring(bookInfo.mCoverURL.indexOf("/pic"));
                    url = !bookInfo.mCoverURL.startsWith("/") ? TApplication.instance.getPIC_URL() + "/" + bookInfo.mCoverURL : TApplication.instance.getPIC_URL() + bookInfo.mCoverURL;
                } else {
                    url = ReaderConstant.getBookCoverURL(bookInfo.mBookId);
                }
            } else {
                url = !bookInfo.mCoverURL.startsWith("/") ? TApplication.instance.getPIC_URL() + "/" + bookInfo.mCoverURL : TApplication.instance.getPIC_URL() + bookInfo.mCoverURL;
            }
        } else {
            url = ReaderConstant.getBookCoverURL(bookInfo.mBookId);
        }
        return url;
    }

}
