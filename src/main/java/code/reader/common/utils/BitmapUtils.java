/*
 * Draws a View into an ARGB_8888 bitmap and saves it as a JPEG in the picture cache directory
 * given by PATHUtils, then broadcasts a media-scanner request for the file.
 */
package code.reader.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的绘制.
 */
public class BitmapUtils {

    /**
     * Returns false after a toast when the file already exists, and false when writing fails; the
     * view needs a non-zero size, or createBitmap throws an IllegalArgumentException that is not
     * caught here.
     */
    public static boolean saveImg(View view, Context mContext) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        try {
            FileOutputStream fos = null;
            String path = PATHUtils.getPicCachePath();
            File folderFile = new File(path);
            if (!folderFile.exists()) {// 如果文件夹不存在时，就新建文件夹
                folderFile.mkdirs();
            }
            // 要保存的图片文件
            File file = new File(path + "wxEwm" + ".jpg");
            if (file.exists()) {
                Toast.makeText(mContext, "该图片已存在!", Toast.LENGTH_SHORT).show();
                return false;
            }
            fos = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG quality setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }

            // 发送广播，通知刷新图库的显示
            Uri uri = Uri.fromFile(file);
            mContext.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
