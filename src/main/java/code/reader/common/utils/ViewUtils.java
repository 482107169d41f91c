/*
 * Shows toasts and builds cancelable custom dialogs. The dialogs are returned without being shown,
 * so the caller decides when to show them.
 */
package code.reader.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import code.reader.pop.DialogProgress;

public class ViewUtils {

    public static void toast(Context context, String msg, int duration) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context avoids holding on to an Activity, and a null or empty msg shows
        // nothing.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }

    /**
     * 自定义确认对话框，返回时未显示
     */
    public static Dialog createCustomConfirmDialog(Context context, View view, boolean cancelable,
                                                   DialogInterface.OnCancelListener listener) {
        CustomDialog dialog = new CustomDialog.Builder(context).create(view);
        // One flag controls both back-button and outside-touch cancelling, so a dialog that cannot
        // be cancelled also ignores taps outside it.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        return dialog;
    }

    /**
     * 进度对话框，返回时未显示
     */
    public static Dialog progressCustomDialog(Context context, String msg, boolean cancelable,
                                              DialogInterface.OnCancelListener listener) {
        DialogProgress dialog = new DialogProgress(context, msg);
        // Only back-button cancelling is set here; outside-touch cancelling is left to
        // DialogProgress.
        dialog.setCancelable(cancelable);
        // The cancel listener is attached only when one is given.
        if (listener != null) {
            dialog.setOnCancelListener(listener);
        }
        return dialog;
    }
}
