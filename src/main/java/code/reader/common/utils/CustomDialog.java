/*
 * Builds a dialog that shows a caller-supplied view under a theme looked up by resource name at
 * runtime.
 */
package code.reader.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class CustomDialog extends Dialog
{
    public CustomDialog(Context context, int theme)
    {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder
    {

        private Context context;

        public Builder(Context context)
        {
            this.context = context;
        }

        public CustomDialog create(View layout)
        {
            // The style id is resolved by name through ResUtils rather than through a generated
            // resource constant.
            int style = ResUtils.getIdByName(context.getApplicationContext(), "style", "hreader_custom_confim_dialog");
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, style);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // setContentView replaces the dialog's content, leaving layout as its only content
            // view.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
