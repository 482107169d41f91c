/*
 * Lets the user choose a reading preference by sex, stored through ReaderConfig as "KKG" (男) or
 * "KKM" (女). When the activity is opened with the modify extra set to true, it preselects the
 * saved value, shows its content, and on confirm sends a broadcast and closes. Otherwise the
 * content root stays invisible, and confirming opens HomeActivity and closes this screen.
 * Confirming is refused with a toast until a choice has been made.
 */
package code.reader.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.common.base.BaseActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.utils.BarUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.widget.FontView;

import com.cyvetec.reader.R;

public class SelectGenderActivity extends BaseActivity {

    private LinearLayout llRoot;
    private FontView fvLeft;
    private TextView tvTitle;
    private TextView tvNext;
    private String mSelectedSex = null;
    private LinearLayout llMan;
    private LinearLayout llWoman;
    private boolean mIsModifySex;
    /**
     * Extra key written by startActivity and read in initData.
     */
    private static String MODIFY_SEX = "modify_sex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hreader_select_sex_act);
        initViews();
        initListener();
        initData();

    }

    private void initViews() {
        llRoot = (LinearLayout) fView("llRoot");
        fvLeft = (FontView) fView("fvLeft");
        tvTitle = (TextView) fView("tvTitle");
        tvNext = (TextView) fView("tvNext");
        llMan = (LinearLayout) fView("llMan");
        llWoman = (LinearLayout) fView("llWoman");
    }

    private void initListener() {
        setClick(fvLeft);
        setClick(llMan);
        setClick(llWoman);
        setClick(tvNext);
    }

    @Override
    protected void mClick(int id) {
        if (id == llMan.getId()) {
            setSelectMen();
        }
        if (id == llWoman.getId()) {
            setSelectWomen();
        }

        if (id == fvLeft.getId()) {
            finish();
        }
        if (id == tvNext.getId()) {
            selectNext();
        }
    }

    private void initData() {
        setBarColor(Color.WHITE, fView("ll"));
        // Only versions above M get a light status bar; M and older get the alpha setting instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            BarUtils.setStatusBarLightMode(this, true);
        } else {
            BarUtils.setStatusBarAlpha(this);
        }
        tvTitle.setText("阅读偏好");

        Intent intent = getIntent();
        if (intent != null) {

            mIsModifySex = intent.getExtras().getBoolean(MODIFY_SEX, false);
        }

        // The saved value is preselected only in modify mode. A stored value other than "KKG" or
        // "KKM" leaves both options unselected.
        if (mIsModifySex) {// 选择性别 ： 修改性别信息

            String sex = ReaderConfig.getSexUser();
            if (TextUtils.equals("KKG", sex)) {
                setSelectMen();
            } else if (TextUtils.equals("KKM", sex)) {
                setSelectWomen();
            }
            llRoot.setVisibility(View.VISIBLE);
        } else {// 其他地方没有跳转过来
            // Outside modify mode the root stays invisible, though it still takes up layout space.
            llRoot.setVisibility(View.INVISIBLE);
        }
    }

    private void setSelectMen() {
        llMan.setSelected(true);
        llWoman.setSelected(false);
        // This code is the value saved on confirm and later mapped to "男" for statistics.
        mSelectedSex = "KKG";
    }

    private void setSelectWomen() {
        llMan.setSelected(false);
        llWoman.setSelected(true);
        mSelectedSex = "KKM";
    }

    private void selectNext() {
        // Both selectors set mSelectedSex, so this check fails only if the user has chosen
        // neither.
        if (TextUtils.isEmpty(mSelectedSex)) {
            Toast.makeText(SelectGenderActivity.this, "请选择您的性别", Toast.LENGTH_LONG).show();
            return;
        }
        ReaderConfig.setUserSex(mSelectedSex);
        // *** 为了数据分析而添加的数据
        StatisticsUtils.onSexClick(this, mSelectedSex.equals("KKG") ? "男" : "女", !mIsModifySex);
        // A modify flow announces the change by broadcast and returns to its caller. A first-time
        // flow moves on to HomeActivity and finishes, so pressing back from home does not return
        // here.
        if (mIsModifySex) {// 由性别选择页面过来
            sendBroadcast(new Intent(getPackageName() + "BalanceBoradCastReceiver"));
            finish();
        } else {
            HomeActivity.startActivity(this);
            finish();
        }
    }

    /**
     * The caller decides the mode: true means modifying an earlier choice, false means the
     * first-time flow.
     */
    public static void startActivity(Activity act, boolean modifySex) {
        Intent intent = new Intent(act, SelectGenderActivity.class);
        intent.putExtra(MODIFY_SEX, modifySex);
        act.startActivity(intent);
        ReaderUtils.overridePendingTransition(act,
                ResUtils.getIdByName(act.getApplicationContext(), "anim", "hreader_push_left_in"),
                ResUtils.getIdByName(act.getApplicationContext(), "anim", "hreader_push_left_out"));
    }
}
