/*
 * Base for popups. A subclass sets the public width, height, anim and dw fields and then calls
 * init with a layout id. init inflates the content, fills defaults for any unset fields, makes the
 * popup focusable and has it dismiss itself when its content loses focus, then calls the subclass
 * hooks initView and addListener. Clicks registered through setClick are debounced and passed to
 * mClick, and fView finds child views by resource name.
 */
package code.reader.common.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.ViewUtils;

public abstract class BasePopWindow extends PopupWindow {
    /**
     * -1 selects the AnimBottom style looked up by name, 0 leaves the animation style unchanged,
     * and any other value is applied as the style id.
     */
    public int anim = -1;
    /**
     * -111 marks an unset size; init then uses MATCH_PARENT for the width and the display height
     * for the height.
     */
    public int width = -111, height = -111;
    public View view;
    public Activity context;
    public ColorDrawable dw;

    public BasePopWindow(Activity context) {
        this.context = context;
    }

    /**
     * Set the fields before this call; values assigned afterwards are not applied.
     */
    public void init(int layoutId) {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflate.inflate(layoutId, null);
        setContentView(view);
        if (width == -111) {
            width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        this.setWidth(width);
        this.setClippingEnabled(false);
        if (height == -111) {
            height = PhoneUtils.displayHeight(context);
        }
        this.setHeight(height);
        this.setFocusable(true);
        if (anim != 0 && anim != -1) {
            this.setAnimationStyle(anim);
        } else if (anim == -1) {
            this.setAnimationStyle(ResUtils.getIdByName(context, "style", "AnimBottom"));
        }
        if (dw == null) {
            dw = new ColorDrawable(Color.TRANSPARENT);
        }
        this.setBackgroundDrawable(dw);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    dismiss();
                }
            }
        });

        // Runs after setContentView has stored view, so subclasses can already call fView.
        initView();
        addListener();
    }

    protected abstract void initView();

    public void showShort(CharSequence str) {
        ViewUtils.toast(context, str.toString(), Toast.LENGTH_SHORT);
    }

    /**
     * Shared by all views given to setClick in this popup, so the 300 ms window spans them all.
     */
    private long mCurrentTime = 0;

    protected void setClick(final View vClick) {
        vClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore clicks that follow the previous one within 300 ms
                if (System.currentTimeMillis() - mCurrentTime < 300L) {
                    return;
                }
                mCurrentTime = System.currentTimeMillis();
                mClick(v);
            }
        });

    }

    protected abstract void mClick(View v);

    protected abstract void addListener();

    public <T extends View> T fView(String value) {
        int layoutId = ResUtils.getIdByName(context, "id", value);
        return view.findViewById(layoutId);
    }

    public int fLayoutId(String value) {
        return ResUtils.getIdByName(context, "layout", value);
    }
}
