/*
 * Feedback screen. The user picks a problem scene from a dialog, writes a description, gives a
 * QQ/WeChat contact and optionally a phone, then submits through ApiReportUtils.report. Scenes are
 * fetched from the server on the first tap and kept in the scenes list; if the server returns
 * none, five built-in labels are used. The chosen scene comes back through the IChoiceReport
 * callback into cuowu, which sub() requires before sending. Clicks are routed through the base
 * class's setClick and mClick.
 */
package code.reader.report;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import code.reader.common.base.BaseActivity;
import code.reader.common.callback.IChoiceReport;
import code.reader.common.utils.AndroidBug5497Workaround;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;

import java.util.ArrayList;

/**
 * 意见反馈
 */
public class ReportActivity extends BaseActivity implements IChoiceReport{
	
	private LinearLayout mLLBack;
	private TextView mTvTitle;
	private EditText etQQWX;
	private EditText etPhone;
	private LinearLayout llChoice;
	private TextView tvScene;
	private TextView tvRight;
	private EditText etContent;
	private TextView tvSub;
	/**
	 * Once this list is filled by a fetch or the fallback labels, later taps skip the network.
	 */
	private ArrayList<String> scenes = new ArrayList<String>();
	private DialogReport dialog;
	private String cuowu;
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(fLayoutId("activity_report"));
		AndroidBug5497Workaround.assistActivity(this);
		initViews();
		initListener();
		initData();
	}

	private void initViews() {
		mLLBack = (LinearLayout) fView("hreader_ll_back");
		mTvTitle = (TextView) fView("hreader_tv_title");
		tvRight = (TextView) fView("tvRight");
		tvScene = (TextView) fView("tvScene");
		tvSub = (TextView) fView("tvSub");
		llChoice = (LinearLayout) fView("llChoice");
		etContent = (EditText) fView("etContent");
		etQQWX = (EditText) fView("etQQWX");
		etPhone = (EditText) fView("etPhone");
	}

	private void initListener() {
		setClick(mLLBack);
		setClick(tvRight);
		setClick(llChoice);
		setClick(tvSub);
	}

	@Override
	protected void mClick(int id) {
		if (id == mLLBack.getId()) {
			finish();
		}
		if (id == llChoice.getId()) {
			// The keyboard is hidden before the progress spinner or the dialog appears.
			hideSoftKeyBoard(this);
			showProblemScene();
		}
		if (id == tvRight.getId()) {
			sub();
		}
	}
	
	/**
	 * 隐藏软键盘
	 * @param activity
	 */
	public void hideSoftKeyBoard(Activity activity) {
		// peekDecorView returns null when the window's decor has not been created, and in that
		// case nothing is hidden.
		View v = activity.getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void showProblemScene(){
		if (scenes == null || scenes.size() == 0) {
			showProgressDialog(null);
			ApiReportUtils.problemScene(this, new ApiReportUtils.ProblemSceneCallback() {
				@Override
				public void result(ArrayList<String> list) {
					hideProgressDialog();
					// An empty or failed fetch fills the list with fixed labels, so the list is
					// never empty after this callback and the next tap goes straight to the
					// dialog.
					if (list == null || list.size() == 0) {
						scenes.clear();
						scenes.add("功能使用");
						scenes.add("充值收费");
						scenes.add("书籍相关");
						scenes.add("账号相关");
						scenes.add("优化建议");
					} else scenes.addAll(list);
					// The dialog is built once and reused. Because DialogReport copies the list at
					// construction, later changes to scenes do not reach it.
					if (dialog == null) {
						dialog = new DialogReport(ReportActivity.this, scenes, ReportActivity.this);
					}
					dialog.show();
				}
			});
		}else {
			if (dialog == null) {
				dialog = new DialogReport(ReportActivity.this, scenes, ReportActivity.this);
			}
			dialog.show();
		}
	}

	private void initData() {
		setBarColor(Color.WHITE,fView("ll"));
		mTvTitle.setText("意见反馈");
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("提交反馈");
	}

	@Override
	public void choice(String content) {
		cuowu = content;
		// Stores the dialog's choice. An empty string, from OK with nothing marked, keeps sub()
		// blocked.
		tvScene.setText(content);
	}
	
	private void sub(){
		// Checks run in order and stop at the first missing field: scene, then description, then
		// contact. The phone may be empty.
		if (TextUtils.isEmpty(cuowu)) {
			showShort("请选择问题场景");
			return;
		}
		if (TextUtils.isEmpty(etContent.getText())) {
			showShort("请填写您的问题");
			return;
		}
		if (TextUtils.isEmpty(etQQWX.getText())) {
			showShort("请填写您的QQ/微信");
			return;
		}
		// The phone is sent as an empty string when blank. The description and contact are trimmed
		// when passed.
		mobile = TextUtils.isEmpty(etPhone.getText())?"":etPhone.getText().toString().trim();
		showProgressDialog(null);
		ApiReportUtils.report(this, cuowu, etContent.getText().toString().trim(), mobile, etQQWX.getText().toString().trim(), new ApiReportUtils.ReportCallback() {
			@Override
			public void result(boolean succ) {
				hideProgressDialog();
				if (succ) {
					showShort("提交反馈成功");
				}else{
					showShort("提交成功");
				}
				// The screen closes after the reply, whatever the outcome.
				finish();
			}
		});
	}
	
	public static void startActivity(Activity activity){
		Intent intent = new Intent(activity, ReportActivity.class);
		activity.startActivity(intent);
		// The slide-in and slide-out animations are looked up by name and applied right after the
		// launch.
		ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity, "anim", "hreader_push_left_in"), ResUtils.getIdByName(activity, "anim", "hreader_push_left_out"));
	}

}
