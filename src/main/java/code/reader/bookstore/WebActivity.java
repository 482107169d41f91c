/*
 * Shows one web page in a ReaderWebView with a title bar, a back or close control, a loading
 * progress bar and a network-error panel with a retry button. Static launchers put the URL, title
 * and flags into the Intent, and onCreate then runs initView, initListener and initData in that
 * order, since listeners and loading need the views found first. The web view reports title,
 * progress and error events to webViewLoadResult, which updates those views. The user agent
 * travels in the static mUA field instead of the Intent.
 */
package code.reader.bookstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import code.reader.common.base.BaseActivity;
import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.ReaderUtils;
import code.reader.common.utils.ResUtils;
import code.reader.widget.FontView;

@SuppressLint("NewApi")
public class WebActivity extends BaseActivity {

	private TextView mTvTitle;
	private LinearLayout mLeftBack;
	private ProgressBar mProgressBar;
	private LinearLayout mLinPayNetError;
	private ImageView mBtnNetError;
	private ReaderWebView mHReaderWebView;
	private FontView fvLeft;
	/**
	 * When true, goBack finishes instead of stepping back in history; every title event clears it.
	 */
	private boolean mIsCurIndexPage = false;
	/**
	 * Static, so a user agent set by the four-argument launcher stays for later instances until
	 * that launcher writes it again; initView passes it to the web view.
	 */
	private static String mUA = "";
	/**
	 * Given to the web view in initView; its switch has only a default branch, so any message it
	 * receives is ignored here.
	 */
	public  Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			default:
				break;
			}
		} 
	};
	/**
	 * Title from the Intent; when it is non-empty, titles reported by the page never replace it.
	 */
	private String title;
	private boolean isClose = false;

	/**
	 * Receives page events from the web view and maps each status to one view update.
	 */
	private ReaderWebViewLoad webViewLoadResult = new ReaderWebViewLoad() {

		@Override
		public void loadResult(ReaderWebView view, int status, Object data) {
			switch(status) {
				case EVENT_ON_RECV_TITLE:
					mIsCurIndexPage = false;
					// Title events that arrive before the web view has a URL are dropped.
					if (TextUtils.isEmpty(mHReaderWebView.getUrl())) {
						return;
					}
					try {
						if (TextUtils.isEmpty(title)) {
							if (data != null) {
								mTvTitle.setText((String) data);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// progress changed
				case EVENT_ON_PROGRESS:
					if (data == null) {
						return;
					}
					// For example, 40 makes the bar visible and sets it to 40, while 100 hides it
					// with GONE.
					int progress = (Integer) data;
					if (progress == 100) {
						mProgressBar.setVisibility(View.GONE);
					} else {
						if (mProgressBar.getVisibility() != View.VISIBLE) {
							mProgressBar.setVisibility(View.VISIBLE);
						}
						mProgressBar.setProgress(progress);
					}
					break;
				// page error
				case EVENT_ON_ERROR:
					mLinPayNetError.setVisibility(View.VISIBLE);
					break;
				// page finished
				case EVENT_ON_HIDE_ERROR:
					mLinPayNetError.setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these lines run
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		int versioncode = PhoneUtils.getVersionCode();
		if (versioncode > 10) {
			setFinishOnTouchOutside(false);
		}
		this.setContentView(fLayoutId("hreader_act_wap"));
		initView();
		initListener();
		initData();
	}

	@Override
	protected void mClick(int id) {
	}

	/**
	 * Also stores the user agent in the shared static field before the new activity reads it in
	 * initView.
	 */
	public static void starActivity(Activity mContext, String url, String title, String UA) {
		if (mContext == null) return;
		mUA = UA;
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url).putExtra("title", title);
        mContext.startActivity(intent);
		ReaderUtils.overridePendingTransition(mContext, ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_out"));
    }

	/**
	 * The request code goes both into the Intent and to startActivityForResult, so the result
	 * returns to the caller's onActivityResult.
	 */
	public static void startActivityForResult(Activity activity, String url, String title, int requestCode) {
		if (activity == null) return;
		Intent intent = new Intent(activity, WebActivity.class);
		intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("requestCode", requestCode);
		activity.startActivityForResult(intent, requestCode);
		ReaderUtils.overridePendingTransition(activity, ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(activity.getApplicationContext(), "anim", "hreader_push_left_out"));
	}

	public static void starActivity(Activity mContext, String url, String title) {
		if (mContext == null) return;

		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		mContext.startActivity(intent);
		ReaderUtils.overridePendingTransition(mContext, ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_out"));

	}

	/**
	 * Sets isClose and passes no title, so the bar shows the page's own title and the left icon
	 * becomes the close icon.
	 */
	public static void starActivity(Activity mContext, String url) {
		if (mContext == null) return;
		Intent intent = new Intent(mContext, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isClose", true);
		mContext.startActivity(intent);
		ReaderUtils.overridePendingTransition(mContext, ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_in"), ResUtils.getIdByName(mContext.getApplicationContext(), "anim", "hreader_push_left_out"));
	}

	private void initView() {
		isClose = getIntent().getBooleanExtra("isClose", false);
		fvLeft = (FontView) findViewById(ResUtils.getIdByName(getApplicationContext(), "id", "fvLeft"));
		if (isClose) {
			fvLeft.setText(fString("icon_close"));
		}
		this.mLeftBack = (LinearLayout) findViewById(ResUtils
				.getIdByName(getApplicationContext(), "id", "hreader_ll_back"));
		mTvTitle = (TextView) findViewById(ResUtils
				.getIdByName(getApplicationContext(), "id", "hreader_tv_title"));
		title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			mTvTitle.setText(title);
		}else{
			mTvTitle.setText("");
		}
		
		this.mHReaderWebView = (ReaderWebView) this.findViewById(ResUtils
				.getIdByName(getApplicationContext(), "id", "hreader_webview"));
		this.mProgressBar = (ProgressBar) this.findViewById(ResUtils
				.getIdByName(getApplicationContext(), "id", "hreader_progressbar"));
		this.mLinPayNetError = (LinearLayout) this
				.findViewById(ResUtils
						.getIdByName(getApplicationContext(), "id", "hreader_net_error"));
		// Setting a listener, even a null one, makes the panel clickable, so taps on it are
		// consumed instead of reaching the web view below.
		this.mLinPayNetError.setOnClickListener(null);
		this.mBtnNetError = (ImageView) this.findViewById(ResUtils
				.getIdByName(getApplicationContext(), "id", "hreader_error_image_retry"));

		// INVISIBLE keeps the bar's layout space. Progress values below 100 show the bar.
		this.mProgressBar.setVisibility(View.INVISIBLE);
		// Passes the handler, the stored user agent (still "" if no launcher has set one) and the
		// event callback.
		if (mHReaderWebView != null) {
			mHReaderWebView.init(this, mHandler, mUA, webViewLoadResult);
		}

	}

	private void initListener() {
		// Returning true consumes long presses, so the web view's own long-press handling does not
		// run.
		mHReaderWebView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		mHReaderWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Focus is requested on press and release; returning false still lets the web view
				// handle the touch itself.
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
					if(!v.hasFocus()) {
						v.requestFocus();
					}
				}
				return false;
			}
		});
		this.mLeftBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.mBtnNetError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loading is stopped before reloading, so a retry restarts the current page
				// instead of overlapping an unfinished load.
				if (mHReaderWebView != null) {
					mHReaderWebView.stopLoading();
					mHReaderWebView.reload();
				}
			}
		});
	}

	

	private void initData() {
		setBarColor(Color.WHITE, fView("ll"));
		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				url = extras.getString("url");
			}
		}
		// A missing or empty URL loads nothing, so the web view stays blank.
		if (!TextUtils.isEmpty(url)) {
			loadURL(url);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {                
		super.onDestroy();
		// A failure while destroying the web view is only logged, so it cannot interrupt teardown.
		try {
			if (mHReaderWebView != null) {
				mHReaderWebView.destroy();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}
	
	/**
	 * @Description 加载网页
	 */
	private void loadURL(String url) {
		// History is cleared first so that back presses cannot go past this URL; the tag keeps the
		// starting URL on the view.
		mHReaderWebView.clearHistory();
		mHReaderWebView.loadUrl(url);
		mHReaderWebView.setTag(url);
	}

	/**
	 * @Description 点击了返回键
	 */
	private void goBack() {
		// Steps back through page history while the web view has any, and finishes the activity
		// once none is left.
		if (mHReaderWebView.canGoBack() && mIsCurIndexPage == false) {
			mHReaderWebView.goBack();
		} else {
			mIsCurIndexPage = false;
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK with request code 23 reloads the page; all other results are ignored.
			if (requestCode == 23) {
				mHReaderWebView.reload();
			}
		}
	}

}
