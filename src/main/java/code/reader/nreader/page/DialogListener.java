/*
 * Shows a bottom-anchored listening panel over the reader where the user picks one of nine speeds
 * and one of four speakers, and starts, pauses, resumes or stops text-to-speech playback. onCreate
 * inflates the layout, binds every view by resource name, themes it from the current page style,
 * marks the saved speed and speaker, and labels the play button from the engine's play status.
 * Each choice is saved through ShareHelper and forwarded to the owning HReaderPageReaderActivity,
 * which makes the actual playback calls. Play, resume and stop also close the dialog.
 */
package code.reader.nreader.page;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.app.ShareHelper;
import code.reader.app.tts.BDTtsUtils;
import code.reader.common.utils.ResUtils;
import code.reader.nreader.page.page.PageStyle;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

/**
 * 听书控制器
 */

public class DialogListener extends Dialog implements View.OnClickListener {
    /**
     * Owning reader screen; it receives the speed, speaker and playback commands.
     */
    private HReaderPageReaderActivity mActivity;
    private LinearLayout ll;
    private LinearLayout ll1;
    private LinearLayout ll2;
    private LinearLayout llPR, llStop;

    /**
     * Labels of the speed scale and the speaker row. Only tvTone1 to tvTone4 take clicks; tvTone0
     * is only recolored.
     */
    private TextView tvSpeed1, tvSpeed2, tvSpeed3, tvSpeed4, tvSpeed5;
    private TextView tvTone0, tvTone1, tvTone2, tvTone3, tvTone4;
    /**
     * Nine speed dots in scale order; setSpeedStyle draws the one for the current speed larger.
     */
    private View viewSpeed1, viewSpeed1d5, viewSpeed2, viewSpeed2d5, viewSpeed3, viewSpeed3d5, viewSpeed4, viewSpeed4d5, viewSpeed5;
    private View viewLine1, viewLine2, viewLine3, viewLine4, viewLine5, viewLine6, viewLine7, viewLine8;
    /**
     * Tap targets for the nine speed steps; onClick maps vs1 to vs9 to speed values 1 to 9.
     */
    private View vs1, vs2, vs3, vs4, vs5, vs6, vs7, vs8, vs9;

    private FontView fvPR, fvStop;
    private TextView tvPR, tvStop;

    /**
     * Uses the platform's full-screen Theme with a transparent background, looked up by name, so
     * only the layout's own panels show.
     */
    public DialogListener(HReaderPageReaderActivity context) {
        super(context, android.R.style.Theme);
        setOwnerActivity(context);
        // Window features must be requested before setContentView runs in onCreate, so this call
        // belongs in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int id = ResUtils.getIdByName(getContext(), "color", "transparent");
        getWindow().setBackgroundDrawableResource(id);
        mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_listener);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Runs after setContentView so the width, height and bottom gravity apply to the inflated
        // window.
        setUpWindow();
        // Views must be bound before initData and initListener, which use them.
        initViews();
        initData();
        initListener();
    }


    private void initViews() {
        ll = fView("ll");
        ll1 = fView("ll1");
        ll2 = fView("ll2");

        llPR = fView("llPR");
        llStop = fView("llStop");

        tvSpeed1 = fView("tvSpeed1");
        tvSpeed2 = fView("tvSpeed2");
        tvSpeed3 = fView("tvSpeed3");
        tvSpeed4 = fView("tvSpeed4");
        tvSpeed5 = fView("tvSpeed5");

        tvTone0 = fView("tvTone0");
        tvTone1 = fView("tvTone1");
        tvTone2 = fView("tvTone2");
        tvTone3 = fView("tvTone3");
        tvTone4 = fView("tvTone4");

        viewSpeed1 = fView("viewSpeed1");
        viewSpeed1d5 = fView("viewSpeed1d5");
        viewSpeed2 = fView("viewSpeed2");
        viewSpeed2d5 = fView("viewSpeed2d5");
        viewSpeed3 = fView("viewSpeed3");
        viewSpeed3d5 = fView("viewSpeed3d5");
        viewSpeed4 = fView("viewSpeed4");
        viewSpeed4d5 = fView("viewSpeed4d5");
        viewSpeed5 = fView("viewSpeed5");

        viewLine1 = fView("viewLine1");
        viewLine2 = fView("viewLine2");
        viewLine3 = fView("viewLine3");
        viewLine4 = fView("viewLine4");
        viewLine5 = fView("viewLine5");
        viewLine6 = fView("viewLine6");
        viewLine7 = fView("viewLine7");
        viewLine8 = fView("viewLine8");

        vs1 = fView("vs1");
        vs2 = fView("vs2");
        vs3 = fView("vs3");
        vs4 = fView("vs4");
        vs5 = fView("vs5");
        vs6 = fView("vs6");
        vs7 = fView("vs7");
        vs8 = fView("vs8");
        vs9 = fView("vs9");

        fvPR = fView("fvPR");
        fvStop = fView("fvStop");
        tvPR = fView("tvPR");
        tvStop = fView("tvStop");

    }

    private void initData() {
        // Applied before setSpeakerStyle, because that method then overrides the speaker label
        // colors set here; in the other order the selected speaker would lose its highlight.
        setReadBg(HReaderStylePf.getPageStyle().ordinal());
        // The style methods save what they draw, so loading the stored values here also writes
        // them back to ShareHelper.
        setSpeedStyle(ShareHelper.getListenSpeed());
        setSpeakerStyle(ShareHelper.getListenSpeaker());
        setPR();
    }

    private void initListener() {
        vs1.setOnClickListener(this);
        vs2.setOnClickListener(this);
        vs3.setOnClickListener(this);
        vs4.setOnClickListener(this);
        vs5.setOnClickListener(this);
        vs6.setOnClickListener(this);
        vs7.setOnClickListener(this);
        vs8.setOnClickListener(this);
        vs9.setOnClickListener(this);

        tvTone1.setOnClickListener(this);
        tvTone2.setOnClickListener(this);
        tvTone3.setOnClickListener(this);
        tvTone4.setOnClickListener(this);
        llPR.setOnClickListener(this);
        llStop.setOnClickListener(this);

    }


    /**
     * Each branch compares against a field's id in a separate if, so the layout's ids must be
     * distinct or one tap would trigger several actions.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == vs1.getId()) {
            setSpeed(1);
        }
        if (view.getId() == vs2.getId()) {
            setSpeed(2);
        }
        if (view.getId() == vs3.getId()) {
            setSpeed(3);
        }
        if (view.getId() == vs4.getId()) {
            setSpeed(4);
        }
        if (view.getId() == vs5.getId()) {
            setSpeed(5);
        }
        if (view.getId() == vs6.getId()) {
            setSpeed(6);
        }
        if (view.getId() == vs7.getId()) {
            setSpeed(7);
        }
        if (view.getId() == vs8.getId()) {
            setSpeed(8);
        }
        if (view.getId() == vs9.getId()) {
            setSpeed(9);
        }

        if (view.getId() == tvTone1.getId()) {
            setSpeaker(1);
        }
        if (view.getId() == tvTone2.getId()) {
            setSpeaker(2);
        }
        if (view.getId() == tvTone3.getId()) {
            setSpeaker(3);
        }
        if (view.getId() == tvTone4.getId()) {
            setSpeaker(4);
        }

        // The play button toggles on the engine's status. Starting and resuming close the dialog,
        // pausing keeps it open, and any status other than 17, 18 or 19 does nothing.
        if (view.getId() == llPR.getId()) {
            // 播放状态: 17 未开始, 18 播放中, 19 已暂停
            switch (BDTtsUtils.getInstance().playStatus) {
                case 17:
                    mActivity.ttsPlay();
                    dismiss();
                    break;
                case 19:
                    mActivity.ttsResume();
                    dismiss();
                    break;
                case 18:
                    mActivity.ttsPause();
                    break;
            }
        }
        // Stop goes to the activity whatever the play status, then closes the dialog.
        if (view.getId() == llStop.getId()) {
            mActivity.ttsStop();
            dismiss();
        }
    }

    /**
     * Labels the play button from the engine's status: 17 shows start and 19 shows continue, both
     * with the resume icon, and 18 shows pause with the pause icon. Any other status leaves the
     * previous label. Any exception thrown inside is swallowed, so the labels stay as they were.
     */
    public void setPR() {
        try {
            switch (BDTtsUtils.getInstance().playStatus) {
                case 17:
                    tvPR.setText("开始");
                    fvPR.setText(fString("icon_resume"));
                    break;

                case 19:
                    tvPR.setText("继续");
                    fvPR.setText(fString("icon_resume"));
                    break;

                case 18:
                    tvPR.setText("暂停");
                    fvPR.setText(fString("icon_pause"));
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Themes the panel for a page style by shifting the zero-based ordinal to the one-based suffix
     * in the resource names. For ordinal 0 the outer panel gets border_reader_bottom_bac1, the
     * inner panels border_reader_bac1, text menu_tv_color1, divider lines menu_tv_color1_60 and
     * the dots shap_reader1.
     */
    private void setReadBg(int type) {
        type = type + 1;
        String boder_book_bottom = "border_reader_bottom_bac" + type;
        String boder_book_top = "border_reader_bac" + type;
        String shap_reader = "shap_reader" + type;

        String menu_txt_60 = "menu_tv_color" + type + "_60";
        String menu_txt = "menu_tv_color" + type;


        ll.setBackgroundResource(fDrawableId(boder_book_bottom));
        ll1.setBackgroundResource(fDrawableId(boder_book_top));
        ll2.setBackgroundResource(fDrawableId(boder_book_top));
        llPR.setBackgroundResource(fDrawableId(boder_book_top));
        llStop.setBackgroundResource(fDrawableId(boder_book_top));

        tvSpeed1.setTextColor(fColor(menu_txt));
        tvSpeed2.setTextColor(fColor(menu_txt));
        tvSpeed3.setTextColor(fColor(menu_txt));
        tvSpeed4.setTextColor(fColor(menu_txt));
        tvSpeed5.setTextColor(fColor(menu_txt));

        tvTone0.setTextColor(fColor(menu_txt));
        tvTone1.setTextColor(fColor(menu_txt));
        tvTone2.setTextColor(fColor(menu_txt));
        tvTone3.setTextColor(fColor(menu_txt));
        tvTone4.setTextColor(fColor(menu_txt));

        fvPR.setTextColor(fColor(menu_txt));
        fvStop.setTextColor(fColor(menu_txt));
        tvPR.setTextColor(fColor(menu_txt));
        tvStop.setTextColor(fColor(menu_txt));

        viewLine1.setBackgroundColor(fColor(menu_txt_60));
        viewLine2.setBackgroundColor(fColor(menu_txt_60));
        viewLine3.setBackgroundColor(fColor(menu_txt_60));
        viewLine4.setBackgroundColor(fColor(menu_txt_60));
        viewLine5.setBackgroundColor(fColor(menu_txt_60));
        viewLine6.setBackgroundColor(fColor(menu_txt_60));
        viewLine7.setBackgroundColor(fColor(menu_txt_60));
        viewLine8.setBackgroundColor(fColor(menu_txt_60));

        viewSpeed1.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed1d5.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed2.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed2d5.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed3.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed3d5.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed4.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed4d5.setBackgroundResource(fDrawableId(shap_reader));
        viewSpeed5.setBackgroundResource(fDrawableId(shap_reader));

    }

    /**
     * Marks one of nine speed dots by making every dot 10 by 10 pixels and the chosen one 20 by
     * 20, then saves the value. Speed 1 maps to viewSpeed1, 2 to viewSpeed1d5 and so on in half
     * steps, so 4 selects viewSpeed2d5 and 9 selects viewSpeed5. A value outside 1 to 9 leaves all
     * dots small but is still saved.
     */
    private void setSpeedStyle(int speed) {
        ViewGroup.LayoutParams speed1 = viewSpeed1.getLayoutParams();
        ViewGroup.LayoutParams speed1d5 = viewSpeed1d5.getLayoutParams();
        ViewGroup.LayoutParams speed2 = viewSpeed2.getLayoutParams();
        ViewGroup.LayoutParams speed2d5 = viewSpeed2d5.getLayoutParams();
        ViewGroup.LayoutParams speed3 = viewSpeed3.getLayoutParams();
        ViewGroup.LayoutParams speed3d5 = viewSpeed3d5.getLayoutParams();
        ViewGroup.LayoutParams speed4 = viewSpeed4.getLayoutParams();
        ViewGroup.LayoutParams speed4d5 = viewSpeed4d5.getLayoutParams();
        ViewGroup.LayoutParams speed5 = viewSpeed5.getLayoutParams();

        // Every dot is reset first so the previous selection shrinks back; otherwise two dots
        // could look selected.
        speed1.height = 10;
        speed1.width = 10;
        speed1d5.height = 10;
        speed1d5.width = 10;
        speed2.height = 10;
        speed2.width = 10;
        speed2d5.height = 10;
        speed2d5.width = 10;
        speed3.height = 10;
        speed3.width = 10;
        speed3d5.height = 10;
        speed3d5.width = 10;
        speed4.height = 10;
        speed4.width = 10;
        speed4d5.height = 10;
        speed4d5.width = 10;
        speed5.height = 10;
        speed5.width = 10;

        switch (speed) {
            case 1:
                speed1.height = 20;
                speed1.width = 20;
                break;
            case 2:
                speed1d5.height = 20;
                speed1d5.width = 20;
                break;
            case 3:
                speed2.height = 20;
                speed2.width = 20;
                break;
            case 4:
                speed2d5.height = 20;
                speed2d5.width = 20;
                break;
            case 5:
                speed3.height = 20;
                speed3.width = 20;
                break;
            case 6:
                speed3d5.height = 20;
                speed3d5.width = 20;
                break;
            case 7:
                speed4.height = 20;
                speed4.width = 20;
                break;
            case 8:
                speed4d5.height = 20;
                speed4d5.width = 20;
                break;
            case 9:
                speed5.height = 20;
                speed5.width = 20;
                break;
        }
        // Passing the params back to each view makes it lay out again with the changed size.
        viewSpeed1.setLayoutParams(speed1);
        viewSpeed1d5.setLayoutParams(speed1d5);
        viewSpeed2.setLayoutParams(speed2);
        viewSpeed2d5.setLayoutParams(speed2d5);
        viewSpeed3.setLayoutParams(speed3);
        viewSpeed3d5.setLayoutParams(speed3d5);
        viewSpeed4.setLayoutParams(speed4);
        viewSpeed4d5.setLayoutParams(speed4d5);
        viewSpeed5.setLayoutParams(speed5);
        ShareHelper.setListenSpeed(speed);
    }

    /**
     * A speed the user tapped: update the dots and the stored value, then have the activity apply
     * it to playback.
     */
    private void setSpeed(int speed) {
        setSpeedStyle(speed);
        mActivity.setSpeed(speed);
    }

    /**
     * Dims the four speaker labels with the _60 color, shows the chosen one in the full text
     * color, then saves the choice. The color suffix is worked out as in setReadBg. A value
     * outside 1 to 4 leaves every label dimmed.
     */
    private void setSpeakerStyle(int speaker) {
        PageStyle readStyle = HReaderStylePf.getPageStyle();
        String menu_txt_60 = "menu_tv_color" + (readStyle.ordinal() + 1) + "_60";
        String menu_txt = "menu_tv_color" + (readStyle.ordinal() + 1);
        tvTone1.setTextColor(fColor(menu_txt_60));
        tvTone2.setTextColor(fColor(menu_txt_60));
        tvTone3.setTextColor(fColor(menu_txt_60));
        tvTone4.setTextColor(fColor(menu_txt_60));

        switch (speaker) {
            case 1:
                tvTone1.setTextColor(fColor(menu_txt));
                break;
            case 2:
                tvTone2.setTextColor(fColor(menu_txt));
                break;
            case 3:
                tvTone3.setTextColor(fColor(menu_txt));
                break;
            case 4:
                tvTone4.setTextColor(fColor(menu_txt));
                break;
        }
        ShareHelper.setListenSpeaker(speaker);
    }

    /**
     * A speaker the user tapped: update the labels and the stored value, then forward it to the
     * activity.
     */
    private void setSpeaker(int speaker) {
        setSpeakerStyle(speaker);
        mActivity.setSpeaker(speaker);
    }


    /**
     * Stretches the window to full width, sizes its height to the content and pins it to the
     * bottom of the screen.
     */
    private void setUpWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }


    /**
     * Finds views by resource name through ResUtils instead of R.id constants; the result takes
     * whatever view type the caller's field declares.
     */
    private <T extends View> T fView(String id) {
        return findViewById(ResUtils.getIdByName(mActivity, "id", id));
    }

    private int fDrawableId(String id) {
        return ResUtils.getIdByName(mActivity, "drawable", id);
    }

    /**
     * Resolves a color name to its resource id, then to the color value.
     */
    private int fColor(String id) {
        return ResUtils.resColor(ResUtils.getIdByName(mActivity, "color", id));
    }

    /**
     * Resolves a string resource by name; setPR uses it for the glyphs shown in fvPR.
     */
    public String fString(String id) {
        return ResUtils.resStr(ResUtils.getIdByName(mActivity, "string", id));
    }

}
