/*
 * Writes error-level log lines when either the application's debug flag or
 * ReaderConstant.getLogFile() is on, and drops them otherwise.
 */
package code.reader.common.utils;

import android.util.Log;

import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConstant;

public class LogUtils {

    public static void E(String tag, String msg) {
        if (TApplication.instance.getLogDebug()) {
            Log.e(tag, msg);
        } else {
            if (ReaderConstant.getLogFile()) {
                Log.e(tag, msg);
            }

        }
    }

}
