/*
 * Wraps lookups against the current app package and Activity, returning null or doing nothing when
 * a call fails.
 */
package code.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

/**
 * 上下文处理工具类
 */
public class ReaderUtils {
    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        // Stays null if the package lookup fails, so callers must handle a null name.
        String appName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
    /**
     * 过渡动画效果，向下兼容
     */
    public static void overridePendingTransition(Activity context, int enterAnim, int exitAnim){
        if(context == null){
            return;
        }

        // The method is looked up by reflection on each call. If the lookup or the invoke fails,
        // it silently does nothing.
        Method method = getInvokeMethod();
        if(null != method){
            try {
                method.invoke(context, new Object[]{enterAnim, exitAnim});
            } catch (Exception e) {

            }
        }
    }

    private static Method getInvokeMethod(){
        Method method = null;
        try {
            // Any lookup failure is swallowed and reported as a null return.
            method = Activity.class.getMethod("overridePendingTransition",new Class[] { int.class, int.class });
        } catch (Exception e) {

        }
        return method;
    }
}
