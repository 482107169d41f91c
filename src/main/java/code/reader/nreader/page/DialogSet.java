/*
 * A bottom-anchored, full-width settings dialog for the reader page lets the user set screen
 * brightness, font size and one of six page backgrounds. onCreate inflates the layout and sizes
 * the window, then looks up views by resource name, seeds the seek bars and the selected
 * background from HReaderStylePf, and finally wires the listeners. Seek bar values are applied and
 * saved only when the user lets go of the thumb. Tapping a background recolors the dialog itself
 * and pushes the matching PageStyle to the owning activity's page loader. show() applies immersive
 * flags around the window becoming visible so the system bars stay hidden.
 */
package code.reader.nreader.page;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import code.reader.app.ShareHelper;
import code.reader.common.utils.ResUtils;
import code.reader.nreader.page.page.PageStyle;
import code.reader.common.utils.BrightnessUtils;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

import java.util.ArrayList;

public class DialogSet extends Dialog implements View.OnClickListener {
    /**
     * Holds the six background swatches in order; setReadBg matches a swatch's position in this
     * list against the style index, so the order must follow PageStyle ordinals.
     */
    private ArrayList<LinearLayout> list = new ArrayList<>();
    private LinearLayout ll;
    private FontView fvLightM, fvLightP, fvFontM, fvFontP;
    private TextView tvMoreSet;
    private SeekBar sbLight, sbFont;
    private LinearLayout llBg1, llBg2, llBg3, llBg4, llBg5, llBg6;
    private HReaderPageReaderActivity mActivity;

    public DialogSet(HReaderPageReaderActivity activity) {
        // Uses a full platform theme, then makes the window background transparent through a color
        // resource looked up by the name "transparent".
        super(activity, android.R.style.Theme);
        this.setOwnerActivity(activity);
        // Window features must be requested before content is set, and setContentView only runs
        // later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(ResUtils.getIdByName(getContext(), "color", "transparent"));
        mActivity = activity;
    }

    private void fullScreenImmersive(View view) {
        // IMMERSIVE_STICKY and the related layout flags are applied only on API 19 and above;
        // older devices keep their system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void show() {
        //设置弹窗不可获取焦点
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        //设置弹窗可获取焦点
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Makes the window full width, as tall as its content, and pinned to the bottom of the
        // screen.
        setUpWindow();

        // initViews must run first because initData and initListener use the fields it fills;
        // initData also fills list before setReadBg walks it.
        initViews();
        initData();
        initListener();
    }

    private void initViews() {
        // Each name must match an id in the dialog_set layout, because fView resolves ids by name
        // at runtime.
        ll = fView("ll");
        fvLightM = fView("fvLightM");
        fvLightP = fView("fvLightP");
        fvFontM = fView("fvFontM");
        fvFontP = fView("fvFontP");
        tvMoreSet = fView("tvMoreSet");
        sbLight = fView("sbLight");
        sbFont = fView("sbFont");
        llBg1 = fView("llBg1");
        llBg2 = fView("llBg2");
        llBg3 = fView("llBg3");
        llBg4 = fView("llBg4");
        llBg5 = fView("llBg5");
        llBg6 = fView("llBg6");
    }

    private void initData() {
        //当前亮度
        int readBrightess = HReaderStylePf.getReadBrightess();
        // Brightness progress is the stored value itself; when nothing is stored it is 125.
        sbLight.setProgress(readBrightess);
        //当前文字大小
        sbFont.setProgress(HReaderStylePf.getReadFontSize() - 20);

        list.add(llBg1);
        list.add(llBg2);
        list.add(llBg3);
        list.add(llBg4);
        list.add(llBg5);
        list.add(llBg6);

        // With isInit true, only the dialog's colors and the selected swatch change; nothing is
        // saved and the page loader is not touched.
        setReadBg(HReaderStylePf.getPageStyle().ordinal(), true);
    }

    private void initListener() {
        tvMoreSet.setOnClickListener(this);
        llBg1.setOnClickListener(this);
        llBg2.setOnClickListener(this);
        llBg3.setOnClickListener(this);
        llBg4.setOnClickListener(this);
        llBg5.setOnClickListener(this);
        llBg6.setOnClickListener(this);

        sbLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Work happens on release rather than in onProgressChanged, so brightness is
                // applied and saved once per drag instead of on every step.
                int progress = seekBar.getProgress();
                //设置当前 Activity 的亮度
                BrightnessUtils.setBrightness(mActivity, progress);
                HReaderStylePf.setReadBrightness(progress);
                //记住设定的亮度并修改跟随系统亮度
                HReaderStylePf.setReadBrightFollowSystem(false);
            }
        });

        sbFont.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Undoes the offset used in initData: a progress of 8 becomes font size 28.
                int fontSize = seekBar.getProgress() + 20;
                // mActivity.mPageLoader must already exist, because both this call and setReadBg
                // use it directly.
                mActivity.mPageLoader.setTextSize(fontSize);
                //储存设定的字体大小
                HReaderStylePf.setReadFontSize(fontSize);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each swatch maps to a fixed style index from 0 to 5 that matches its position in list;
        // the more-settings link opens MoreSetActivity.
        if (v.getId() == tvMoreSet.getId()) {
            MoreSetActivity.startActivity(mActivity);
        }
        if (v.getId() == llBg1.getId()) {
            setReadBg(0, false);
        }
        if (v.getId() == llBg2.getId()) {
            setReadBg(1, false);
        }
        if (v.getId() == llBg3.getId()) {
            setReadBg(2, false);
        }
        if (v.getId() == llBg4.getId()) {
            setReadBg(3, false);
        }
        if (v.getId() == llBg5.getId()) {
            setReadBg(4, false);
        }
        if (v.getId() == llBg6.getId()) {
            setReadBg(5, false);
        }
    }

    /**
     * Fetches the color scheme for index i from ReadBackUtils and resolves its resource names into
     * a drawable for the menu background, a text color for the buttons and link, and thumb and
     * track colors for both seek bars.
     */
    private void setReadBg(int i, boolean isInit) {
        String bottomMenuBac = ReadBackUtils.getReadBC(i).bottomMenuBac;
        String textColor = ReadBackUtils.getReadBC(i).textColor;
        String seekBarThumb = ReadBackUtils.getReadBC(i).seekBarThumb;
        String seekBarProDrawable = ReadBackUtils.getReadBC(i).seekBarProDrawable;
        ll.setBackgroundResource(fDrawableId(bottomMenuBac));
        fvLightM.setTextColor(fColor(textColor));
        fvLightP.setTextColor(fColor(textColor));
        fvFontM.setTextColor(fColor(textColor));
        fvFontP.setTextColor(fColor(textColor));
        tvMoreSet.setTextColor(fColor(textColor));
        setSeekBarColor(sbLight, seekBarThumb, seekBarProDrawable);
        setSeekBarColor(sbFont, seekBarThumb, seekBarProDrawable);
        // For an index from 0 to 5 exactly one swatch ends up selected; for any other index none
        // is selected.
        for (int j = 0; j < list.size(); j++) {
            if (i == j) {
                list.get(j).setSelected(true);
            } else {
                list.get(j).setSelected(false);
            }
        }


        // Only a user tap saves the choice through ShareHelper and restyles the page loader and
        // the activity colors; i must be a valid PageStyle ordinal or values()[i] throws.
        if (!isInit) {
            ShareHelper.setDayBCForPosition(i);
            mActivity.mPageLoader.setPageStyle(PageStyle.values()[i]);
            mActivity.initColorRes();
        }
    }

    public void setSeekBarColor(SeekBar seekBar, String thubColor, String seekBarProDrawableColor) {
        // SRC_ATOP tints the thumb but keeps its shape and transparency.
        seekBar.getThumb().setColorFilter(fColor(thubColor), PorterDuff.Mode.SRC_ATOP);
        Drawable drawable = seekBar.getProgressDrawable();
        // Assumes the progress drawable is a LayerDrawable with at least three layers; the layer
        // at index 2 is filled with the solid color in SRC mode.
        LayerDrawable layerDrawable = (LayerDrawable) drawable;
        Drawable unselectedDrawable = layerDrawable.getDrawable(2);
        unselectedDrawable.setColorFilter(fColor(seekBarProDrawableColor), PorterDuff.Mode.SRC);
        // Redraws the bar so the new color filters show at once.
        seekBar.invalidate();
    }

    /**
     * dialog 大小&位置设置
     */
    private void setUpWindow() {
        Window window = getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    private <T extends View> T fView(String str) {
        // Resolves the id name against mActivity's resources and searches the dialog's own view
        // tree.
        return findViewById(ResUtils.getIdByName(mActivity, "id", str));
    }

    private int fDrawableId(String str) {
        return ResUtils.getIdByName(mActivity, "drawable", str);
    }

    private int fColor(String str) {
        // Turns a color name into a resource id and then into a color value.
        return ResUtils.resColor(ResUtils.getIdByName(mActivity, "color", str));
    }
}
