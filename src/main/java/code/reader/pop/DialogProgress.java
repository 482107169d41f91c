/*
 * A non-cancelable, untitled progress dialog that shows an optional message in a layout found by
 * resource name. The constructor sets up the window before any content exists. onCreate inflates
 * the layout and fills in the text. show() briefly makes the window unfocusable so the immersive
 * full-screen flags can be applied before the dialog takes focus.
 */
package code.reader.pop;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import code.reader.common.utils.ResUtils;

public class DialogProgress extends AlertDialog {
    private String text;
    private TextView tv;

    public DialogProgress(Context context, String text) {
        super(context);
        this.text = text;
        // This has to run before onCreate sets the content view, because window features can't be
        // requested after that. setCancelable(false) means the back key doesn't close the dialog.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        // An empty BitmapDrawable draws nothing, so only the inflated layout is visible.
        this.getWindow().setBackgroundDrawable(new BitmapDrawable());

    }


    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky full screen with hidden navigation bar
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            view.setSystemUiVisibility(uiOptions);
        }

    }

    public void show() {
        // The window is shown while unfocusable so it doesn't take focus before the decor view
        // carries the immersive flags. Clearing the flag afterwards lets the dialog take focus and
        // input again.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        this.fullScreenImmersive(this.getWindow().getDecorView());
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getIdByName(getContext(), "layout", "dialog_progress"));
        initView();
        addListener();
    }

    public void initView() {
        tv = (TextView) findViewById(ResUtils.getIdByName(getContext(), "id", "tv"));
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
    }

    public void addListener() {
    }


}
