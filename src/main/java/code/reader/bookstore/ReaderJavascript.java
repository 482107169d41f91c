/*
 * Exposes native calls to the store pages loaded in a WebView: page navigation, shelf lookups,
 * encryption of request parameters, progress and alert dialogs, WeChat and Alipay payments, and
 * opening a book. Bridge methods run off the UI thread, so any UI work is posted to mHandler or
 * sent through runOnUiThread. Several navigation calls share mCurrentTime as a 300 ms debounce, so
 * a tap accepted by one of them blocks the others too. Opening a book runs as a chain:
 * checkBookPayInfo picks the start position, downloads the chapter list if it is not on disk,
 * checkUserAssert saves the book to the shelf, and CheckUserAssert and DownloadChap check payment
 * and fetch the chapter before the reader opens. The progress dialog and the shared
 * DOWNLOADINGBOOK collection carry state across these asynchronous steps.
 */
package code.reader.bookstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import code.reader.app.HomeActivity;
import code.reader.bean.BookInfo;
import code.reader.bean.BookLastRead;
import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.bean.ChapPayStatus;
import code.reader.bookInfo.BookInfoActivity;
import code.reader.bookInfo.BookStoreUtils;
import code.reader.common.base.BaseActivity;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConfig;
import code.reader.common.data.StatisticsUtils;
import code.reader.common.db.TableBookShelf;
import code.reader.common.db.TableLastRead;
import code.reader.common.download.BookDownloadCaches;
import code.reader.common.download.BookDownloadUtils;
import code.reader.common.utils.BookUtils;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.NetUtils;
import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.ResUtils;
import code.reader.common.utils.UrlUtils;
import code.reader.common.utils.ViewUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;
import code.reader.pay.PayNavActivity;
import code.reader.pay.VipPayActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js与android交互类
 */
public class ReaderJavascript {
	//必须和js里指定一致
	public final static String NAME = "M_YD_FUNCTION";

	/** activity引用 */
	private Activity mActivity = null;
	/**
	 * The one progress dialog shared by the JS calls and the book-opening chain; only the UI
	 * thread replaces or clears it.
	 */
	private Dialog mProgressDialog = null;

	/**
	 * Bridge methods use this handler to move UI work off the JavaBridge thread, so it must post
	 * to the main looper.
	 */
	private Handler mHandler = null;

	/**
	 * Time of the last accepted debounced call, shared by JumpToWeb, JumpToV, jumpBookInfo,
	 * jump_original_activity and web_command. It changes only when a call gets through, so calls
	 * at t=1000 and t=1200 leave it at 1000, and a call at t=1350 is accepted.
	 */
	private long mCurrentTime = 0;
	private WebView mWebView = null;

	/**
	 * All three references are kept for the object's lifetime; the activity also serves as the
	 * context for dialogs, toasts and new activities.
	 */
	public ReaderJavascript(Activity activity, WebView webView, Handler handler){
		this.mActivity = activity;
		this.mHandler = handler;
		mWebView = webView;
	}

	@JavascriptInterface
	public void JumpToWeb(String id) {
		// Drops a second tap within 300 ms of any accepted debounced call, so one click cannot
		// open two pages.
		if (System.currentTimeMillis() - mCurrentTime < 300L) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();

		// The id is appended to the H5 base URL as is, with no encoding or check.
		String url = TApplication.instance.getBASE_URL_H5() + "/pages/" + id;
		WebActivity.starActivity(mActivity, url, "","");
	}

	/**
	 * 跳转到 开通会员页面
	 */
	@JavascriptInterface
	public void JumpToV() {
		if (System.currentTimeMillis() - mCurrentTime < 300L) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();
		StatisticsUtils.onEventJumpToVipPage(mActivity, "web页面");
		// Opens the VIP page for a result, so the activity gets onActivityResult with request code
		// 23.
		VipPayActivity.startActivityForResult(mActivity, 23, null, -1);
	}

	@JavascriptInterface
	public void setBodyHeight(int height) {
		Log.e("Tag", "xxxx webViewHeight = " + height);
		// The action is the package name plus a fixed suffix, so a receiver must build the same
		// string to get the new height.
		Intent intent = new Intent(mActivity.getPackageName() + "ChangeWebViewHeight");
		intent.putExtra("height", height);
		mActivity.sendBroadcast(intent);
	}

	@JavascriptInterface
	public int getPrice(String price, String volume) {
		int fee = 0;

		// The two parse calls only check the format and throw for bad input. A null or non-numeric
		// value lands in the catch, and the method returns 0.
		try {
			Float.parseFloat(price);
			Integer.parseInt(volume);

			BigDecimal priceDecimal = new BigDecimal(price);
			BigDecimal volumeDecimal = new BigDecimal(volume);

			BigDecimal thousand = new BigDecimal("1000");
			// The fee is volume per thousand times price, cut toward zero by intValue. For price
			// "5" and volume "2500": 2500/1000 = 2.5, times 5 is 12.5, and 12 is returned.
			// Dividing by 1000 always ends, so divide without a MathContext does not throw here.
			fee = volumeDecimal.divide(thousand).multiply(priceDecimal).intValue();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fee;
	}


	@JavascriptInterface
	public void showKFDialog(String msg) {
		// The msg argument is not used; both this and JumpToKeFu open the same help page on the UI
		// thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				((BaseActivity) mActivity).toHelp(2);
			}
		});

	}

	@JavascriptInterface
	public void JumpToKeFu() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				((BaseActivity) mActivity).toHelp(2);
			}
		});
	}
	@JavascriptInterface
	public void selectHomePage(final int index) {

		if (mActivity instanceof HomeActivity) {
			// Only page indexes 0 to 3 are passed on; other values, or a host that is not
			// HomeActivity, are ignored.
			if (index >= 0 && index <=3 ) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						((HomeActivity) mActivity).changePage(index);
					}
				});
			}
		}
	}
	@JavascriptInterface
	public String getGender() {
		// Falls back to the fixed "KKG" string when no user gender is stored.
		if (!TextUtils.isEmpty(ReaderConfig.getSexUser())) {
			return ReaderConfig.getSexUser();
		} else {
			return "KKG";
		}
	}

	@JavascriptInterface
	public void jumpBookInfo(String bookId, String type, String keyValue) {

		// Delegates with an empty sourceId, so the three-argument form is debounced in the same
		// way.
		jumpBookInfo(bookId, type, keyValue, "");
	}

	@JavascriptInterface
	public void jumpBookInfo(String bookId, String type, String keyValue, String sourceId) {

		if (System.currentTimeMillis() - mCurrentTime < 300L) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();

		// Any type other than "2" or "3" becomes "1". keyValue goes to the third argument only for
		// type "2" and to the fifth only for type "3". For ("42", "3", "k") the call is
		// starActivity(a, "42", "", "3", "k", sourceId, ...).
		if (!type.equals("2") && !type.equals("3"))
			type = "1";
		// The debounce time is already updated at this point, so an empty bookId still blocks
		// other jumps for 300 ms.
		if (!TextUtils.isEmpty(bookId)) {
			BookInfoActivity.starActivity(mActivity, bookId, type.equals("2") ? keyValue : "", type, type.equals("3") ? keyValue : "", sourceId, "webview跳转");
		}
	}

	@JavascriptInterface
	public void do_top() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// loadUrl must run on the UI thread, which is why this is posted instead of called
				// straight from the bridge thread.
				mWebView.loadUrl("javascript:scroll(0, 0)");
			}
		});
	}

	/**
	 * 关闭当前页面
	 */
	@JavascriptInterface
	public void finsh_activity() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					// Checked inside the posted task because the activity may finish between the
					// JS call and the time this runs.
					if (mActivity == null || mActivity.isFinishing()) {
						return;
					}
					mActivity.finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void jump_original_activity(String url) {
		if (System.currentTimeMillis() - mCurrentTime < 300L) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();

		if (!TextUtils.isEmpty(url)) {
			// WeChat H5 pay URLs go to the system as ACTION_VIEW so another app can handle the
			// scheme; every other URL opens in WebActivity titled "书城".
			if (url.startsWith("weixin://wap/pay?")) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mActivity.startActivity(intent);
			} else {
				WebActivity.starActivity(mActivity, url, "书城", "");
			}
		}
	}

	/**
	 * 处理网页发来的命令
	 * @param jsonStr
	 */
	@JavascriptInterface
	public void web_command(final String jsonStr) {
		if (System.currentTimeMillis() - mCurrentTime < 300L) {
			return;
		}
		mCurrentTime = System.currentTimeMillis();

		// Checks the network before parsing, so nothing is parsed or reported while offline.
		if (!NetUtils.isConnectNet(TApplication.mContext)) {
			Toast.makeText(mActivity, "网络异常，请检查网络是否连接", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(jsonStr);
			String action = json.optString("Action", "");
			// Only the online_reader action, in any letter case, is handled; other actions and a
			// missing Action are ignored without feedback.
			if ("online_reader".equalsIgnoreCase(action)) {
				//打开在线阅读器
				final BookInfo bookInfo = BookStoreProtocol.parserJson2BookInfo(json.optJSONObject("Data"));
				if (bookInfo != null) {
					// Fetches full book details first, then merges them into the parsed info
					// before opening. The callback shows a toast when the detail response is
					// empty.
					BookStoreUtils.getBookDetailInfo(mActivity, bookInfo.mBookId, new BookStoreUtils.GetBookInfoCallback() {

						@Override
						public void result(String jsonStr) {
							if (!TextUtils.isEmpty(jsonStr)) {
								BookInfo info = BookStoreProtocol.parserJson2GetBookInfo(bookInfo,jsonStr);
								online_reader(info);
							} else {
								Toast.makeText(mActivity, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
								return;
							}
						}
					});
					// Recorded as soon as the detail request starts, before its result is known,
					// so failed opens are counted too.
					StatisticsUtils.onEventReadBook(mActivity, bookInfo.mBookId);

				} else {
					Toast.makeText(mActivity, "图书信息失败获取，请稍后重试", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@JavascriptInterface
	public String getParams() {
		// Returns the common request parameters without encryption; getEncodeParams returns the
		// encoded form.
		return UrlUtils.getCommonParams(mActivity.getApplicationContext());
	}

	@JavascriptInterface
	public String getEncodeParams() {
		// Stays empty if encoding throws, so the page must treat "" as failure.
		String params = "";
		try {
			params = UrlUtils.getEncodeCommonParams(mActivity.getApplicationContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return params;
	}

	/**
	 * 传入字符串，返回加密后的字符串
	 */
	@JavascriptInterface
	public String getEncodeParams(String params) {
		// The common parameters are put before the caller's string, and the combined text is
		// encrypted with DESede.
		params = UrlUtils.getCommonParams(mActivity.getApplicationContext()) + params;
		String encodeParams = "";
		try {
			encodeParams = DESedeCodec.encrypt(params, "DESEDE_KEY_PLACEHOLDER");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return encodeParams;
	}

	/**
	 * h5页面使用该接口进行解密返回内容
	 *
	 * @param codeContent
	 * @return
	 */
	@JavascriptInterface
	public String decodeRes(String codeContent) {
		// Returns "" when decryption fails, so a page cannot tell a failure from empty content.
		String decodeContent = "";
		try {
			decodeContent = DESedeCodec.decrypt(codeContent, "DESEDE_KEY_PLACEHOLDER");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return decodeContent;
	}

	@JavascriptInterface
	public void showProgressDialog(final String tip) {
		// Skips the call when the activity is finishing, because showing a dialog on a dead window
		// would throw.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// runOnUiThread runs hideProgressDialog's task at once when already on the UI
					// thread, so any earlier dialog is dismissed before its reference is replaced.
					hideProgressDialog();
					mProgressDialog = ViewUtils.progressCustomDialog(mActivity, tip, false, null);
					if (mProgressDialog != null && !mProgressDialog.isShowing()) {
						mProgressDialog.show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void hideProgressDialog() {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The field is cleared only when the dialog was showing; a dialog that exists
					// but is hidden keeps its reference.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}


	@JavascriptInterface
	public void alertDiaLog(final String data) {
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				((BaseActivity) mActivity).showWxtsDialog(data, true, "确定", null, null, null);
			}

		});
	}

	@JavascriptInterface
	public void show_toast(final String data) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Uses the application context, so the toast does not hold a reference to the
				// activity.
				Toast.makeText(mActivity.getApplicationContext(), data, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 跳转阅读界面
	 * 
	 * @param bookInfo
	 */
	private void online_reader(BookInfo bookInfo) {
		// Kept as a separate step so online reading always enters the pay-checking flow.
		checkBookPayInfo(bookInfo);
	}

	/**
	 * 打开书籍
	 */
	private void checkBookPayInfo(BookInfo bookInfo) {
		final String bookId = bookInfo.mBookId;
		int myStartChapId;// 现在阅读位置
		int myLastOffSet = 0;// 上次退出位置

		BookLastRead bookLastRead = TableLastRead.query(bookId);

		myStartChapId = bookInfo.mStartChapId;

		// A start chapter of 1 or below means "no set start point". Then the stored last-read
		// chapter and offset are used, e.g. chapter 7 at offset 120, or chapter 1 at offset 0 when
		// nothing is stored. A start chapter of 5 always opens at offset 0.
		if (myStartChapId <= 1) {
			//没有开始读点,那么读取直接存储的上一次阅读进度
			if (bookLastRead != null) {
				myStartChapId = bookLastRead.mChapId;
				myLastOffSet = bookLastRead.mLastOffSet;
			} else {
				myStartChapId = 1;
				myLastOffSet = 0;
			}
		} else {
			//有开始读点
			myLastOffSet = 0;
		}
		//从本地获取章节列表
		ChapListInfo myChaplistinfo = HReaderBookInfoUtils.getHReaderBookChapList(bookId);

		// A chapter list already on disk skips the download and goes straight to the shelf and
		// chapter steps.
		if (HReaderBookInfoUtils.hasBookChapList(myChaplistinfo)) {
			//已下载
			checkUserAssert(bookInfo, myChaplistinfo, myStartChapId, myLastOffSet, true);
		} else {
			//未下载

			if (!NetUtils.isConnectNet(TApplication.mContext)) {
				ViewUtils.toast(mActivity, "网络异常，请检查网络是否连接", Toast.LENGTH_SHORT);
				return;
			}
			// DOWNLOADINGBOOK holds both plain bookIds for list downloads and bookId plus
			// "_downloadChap" keys for chapter downloads, so this limit of 10 counts both kinds.
			if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) {
				ViewUtils.toast(mActivity, "正在下载，请稍等...", Toast.LENGTH_SHORT);
				return;
			}
			if (BookDownloadCaches.DOWNLOADINGBOOK.contains(bookId)) {
				ViewUtils.toast(mActivity, "正在下载，请稍等...", Toast.LENGTH_SHORT);
				return;
			}

			// The order matters: the stale list file is deleted so no half-written list is read,
			// and the bookId is marked before the download starts so repeated taps are turned
			// away. DownloadChapList removes the mark on every result.
			showProgressDialog("正在加载");
			HReaderBookInfoUtils.deleteChapListFile(bookId);
			BookDownloadCaches.DOWNLOADINGBOOK.add(bookId);
			BookDownloadUtils.downloadChapList(mActivity, bookInfo, false, new DownloadChapList(bookInfo, myStartChapId, myLastOffSet));
		}
	}

	/**
	 * 保存书架信息，打开本地章节或校验后下载章节
	 * @param chapListInfo
	 */
	private void checkUserAssert(BookInfo bookInfo, ChapListInfo chapListInfo, int startChapId, int lastOffSet, boolean isReDownload) {
		// The caller must have checked the list, because the last chapter id is read at index
		// size-1.
		final String bookId = bookInfo.mBookId;
		//记录最后一章
		bookInfo.mChapIdlast = chapListInfo.getChapterByListId(chapListInfo.getChapterinfos().size()-1).getChapId();
		BookInfo existBookInfo = TableBookShelf.query(bookId);
		// mAddTime and mLastOpenTime are set only when the book is first inserted; an update keeps
		// the time the book was first added to the shelf.
		if (existBookInfo == null) {
			//不存在，插入一条
			bookInfo.mAddTime = System.currentTimeMillis();
			bookInfo.mLastOpenTime = bookInfo.mAddTime;
			TableBookShelf.insert(bookInfo);
		} else {
			//存在更新一条
			TableBookShelf.update(bookInfo);
		}

		String bookChapPath = HReaderBookInfoUtils.getChapterFilePath(bookId, "" + startChapId);
		File chapFile = new File(bookChapPath);
		// A chapter file already on disk opens the reader without any network or payment check.
		if (chapFile.exists()) {
			//存在
			hideProgressDialog();
			ChapInfo chapInfo = chapListInfo.getByChapterId(startChapId);
			String title = "";
			if (chapInfo != null) {
				title = chapInfo.getChapName();
			}
			BookUtils.jumpToReader(mActivity, bookInfo, bookId, startChapId, title, lastOffSet);
		} else {
			//先校验状态，从服务器下载
			if (!NetUtils.isConnectNet(TApplication.mContext)) {
				hideProgressDialog();
				Toast.makeText(mActivity, "网络异常，请检查网络是否连接", Toast.LENGTH_SHORT).show();
				return;
			}
			// True when called with a list already on disk, where no dialog is showing yet. The
			// DownloadChapList path passes false because checkBookPayInfo already showed it.
			if (isReDownload) {
				showProgressDialog("正在加载");
			}
			ChapInfo chapInfo = chapListInfo.getByChapterId(startChapId);
			// A start chapter missing from the list means the list is wrong, so the book is
			// reported as having no chapter instead of being checked.
			if(chapInfo == null){
				//chaplist的错误,隐藏掉,不让点击打开
				hideProgressDialog();
				((BaseActivity)mActivity).noChapt(bookInfo.mBookName);
				return;
			}
			// The VIP flag of the chapter is sent with the check, and the answer comes back in
			// CheckUserAssert.result.
			BookDownloadUtils.checkChapPayStatus(mActivity, bookId, startChapId, chapInfo.getIsVIP(), new CheckUserAssert(bookInfo, chapListInfo, startChapId, lastOffSet));
		}
	}

	/**
	 * 校验章节状态用户资产回调类
	 */
	private class CheckUserAssert implements BookDownloadUtils.CheckChapPayStatusCallback {

		/**
		 * These fields carry the open request across the asynchronous pay check so the reader can
		 * open at the same chapter and offset.
		 */
		private BookInfo mBookInfo = null;
		private ChapListInfo mChapListInfo = null;
		private int mChapID = 1;
		private int mLastOffSet = 0;

		public CheckUserAssert(BookInfo bookInfo, ChapListInfo chapListInfo, int chapID, int lastOffSet) {
			mBookInfo = bookInfo;
			mChapListInfo = chapListInfo;
			mChapID = chapID;
			mLastOffSet = lastOffSet;
		}
		@Override
		public void result(ChapPayStatus chapPayStatus) {
			String bookId = mBookInfo.mBookId;
			if (chapPayStatus != null) {
				// Status 0 means the chapter can be read; any other status goes to the pay page
				// below.
				if (chapPayStatus.mStatus == 0) {
					//是本书或者其他书籍正在下载中
					if (BookDownloadCaches.DOWNLOADINGBOOK.size() >= 10) {
						hideProgressDialog();
						ViewUtils.toast(mActivity, "正在下载，请稍等...", Toast.LENGTH_SHORT);
						return;
					}
					// A chapter download already running for this book uses the bookId plus
					// "_downloadChap" key, so it is turned away here.
					if (BookDownloadCaches.DOWNLOADINGBOOK.contains(bookId + "_downloadChap")) {
						hideProgressDialog();
						ViewUtils.toast(mActivity, "正在下载，请稍等...", Toast.LENGTH_SHORT);
						return;
					}
					//已付费,解析下载地址进行下载
					String downloadUrl = "";
					String decodeStr = "";
					// The download address comes from the encrypted mRes field. If it is empty, or
					// decryption or parsing fails, downloadUrl stays empty and the error toast
					// shows.
					if (!TextUtils.isEmpty(chapPayStatus.mRes)) {
						try {
							decodeStr = DESedeCodec.decrypt(chapPayStatus.mRes, "YOUR_DESEDE_KEY");
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						if (!TextUtils.isEmpty(decodeStr)) {
							downloadUrl = BookStoreProtocol.parserChapDownloadURL(decodeStr);
						}
					}

					if (!TextUtils.isEmpty(downloadUrl)) {
						// Marked before the download so a second open is blocked;
						// DownloadChap.result removes the mark whatever the outcome.
						BookDownloadCaches.DOWNLOADINGBOOK.add(bookId + "_downloadChap");
						BookDownloadUtils.downloadChap(mActivity, bookId, mChapID, downloadUrl, new DownloadChap(mBookInfo, mChapListInfo, mChapID, mLastOffSet));
					} else {
						hideProgressDialog();
						ViewUtils.toast(mActivity, "下载地址有误，请稍后重试", Toast.LENGTH_SHORT);
					}
				} else {
					hideProgressDialog();
					//未付费
					ViewUtils.toast(mActivity, chapPayStatus.msg, Toast.LENGTH_SHORT);
					// The pay page gets the bookId and the chapter id as a string, so the user can
					// buy the chapter they tried to open.
					PayNavActivity.starActivity(mActivity, bookId, "" + mChapID);
				}
			} else {
				hideProgressDialog();
				//检查失败
				ViewUtils.toast(mActivity, "系统繁忙，请稍后重试", Toast.LENGTH_SHORT);
			}
		}
	}
	/**
	 * 章节下载回调类
	 */
	private class DownloadChap implements BookDownloadUtils.DownloadChapCallback {

		private BookInfo mBookInfo = null;
		private ChapListInfo mChapListInfo = null;
		private int mChapId = 1;
		private int mLastOffSet = 0;

		public DownloadChap(BookInfo bookInfo, ChapListInfo chapListInfo, int chapId, int lastOffSet) {
			mBookInfo = bookInfo;
			mChapListInfo = chapListInfo;
			mChapId = chapId;
			mLastOffSet = lastOffSet;
		}

		@Override
		public void result(int downloadState) {
			// The dialog is hidden and the key is removed before the state is checked, so both
			// happen even for states other than 0, 1 and 2.
			hideProgressDialog();
			String bookId = mBookInfo.mBookId;
			BookDownloadCaches.DOWNLOADINGBOOK.remove(bookId + "_downloadChap");
			if (downloadState == 1) {
				//成功
				String bookChapPath = HReaderBookInfoUtils.getChapterFilePath(bookId, "" + mChapId);
				File chapFile = new File(bookChapPath);
				// Checks the file again after a successful download and reports failure if it is
				// still missing.
				if (chapFile.exists()) {
					//存在
					ChapInfo chapInfo = mChapListInfo.getByChapterId(mChapId);
					String title = "";
					if (chapInfo != null) {
						title = chapInfo.getChapName();
					}
					BookUtils.jumpToReader(mActivity, mBookInfo, bookId, mChapId, title, mLastOffSet);
				} else {
					Toast.makeText(mActivity, "章节内容获取失败，请重试", Toast.LENGTH_SHORT).show();
				}
			} else if (downloadState == 0) {
				//失败
				Toast.makeText(mActivity, "章节内容获取失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (downloadState == 2) {
				//错误的章节id
				((BaseActivity)mActivity).noChapt(mBookInfo.mBookName);
			}
		}
	}

	/**
	 * 章节列表下载回调类
	 */
	private class DownloadChapList implements BookDownloadUtils.DownloadChapListCallback {

		private BookInfo mBookInfo = null;
		private int mChapId = 1;
		private int mLastOffSet = 0;

		public DownloadChapList(BookInfo bookInfo, int chapId, int lastOffSet) {
			mBookInfo = bookInfo;
			mChapId = chapId;
			mLastOffSet = lastOffSet;
		}

		@Override
		public void result(int downloadState) {
			String bookId = mBookInfo.mBookId;
			// Removes the bookId mark that checkBookPayInfo added, on every state.
			BookDownloadCaches.DOWNLOADINGBOOK.remove(bookId);
			if (downloadState == 1) {
				//成功
				ChapListInfo chapListInfo = HReaderBookInfoUtils.getHReaderBookChapList(bookId);
				// A list that loads but has no chapters is deleted and reported as a book without
				// chapters. A null list skips this test and fails the hasBookChapList check below.
				if (chapListInfo != null && (chapListInfo.getChapterinfos() == null || chapListInfo.getChapterinfos().size() == 0)) {
					//章节列表为空
					hideProgressDialog();
					HReaderBookInfoUtils.deleteChapListFile(bookId);
					((BaseActivity)mActivity).noChapt(mBookInfo.mBookName);
					return;
				}
				if (HReaderBookInfoUtils.hasBookChapList(chapListInfo)) {
					// Passes false for isReDownload because the progress dialog from
					// checkBookPayInfo is still showing.
					checkUserAssert(mBookInfo, chapListInfo, mChapId, mLastOffSet, false);
				} else {
					hideProgressDialog();
					HReaderBookInfoUtils.deleteChapListFile(bookId);
					Toast.makeText(mActivity, "章节列表获取失败，请重试", Toast.LENGTH_SHORT).show();
				}
			} else if (downloadState == 0) {
				//失败
				hideProgressDialog();
				// The partial list file is removed so the next open downloads it again instead of
				// using it.
				HReaderBookInfoUtils.deleteChapListFile(bookId);
				Toast.makeText(mActivity, "章节列表获取失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (downloadState == 2) {
				hideProgressDialog();
				((BaseActivity)mActivity).noChapt(mBookInfo.mBookName);
			}
		}
	}

	@JavascriptInterface
	public void jump_browser(String url){
		try{
			Uri uri = Uri.parse(url);
			// Parse errors and a missing handler for the URL land in the catch, so a bad URL does
			// nothing.
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			mActivity.startActivity(intent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean parseScheme(String url) {

		if (url.contains("platformapi/startapp")) {
			return true;
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			if (url.contains("platformapi") && url.contains("startapp")) {
				return true;
			}
		}

		return false;
	}

	@JavascriptInterface
	public void open_chatqq(String qq) {

		try {
			PhoneUtils.openChatQQ(mActivity, qq);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@JavascriptInterface
	public void add_booktoshelf(String bookInfoStr) {
		try {
			// A null parse result returns quietly, while a thrown exception is only logged; the
			// page gets no feedback in either case.
			BookInfo bookInfo = BookStoreProtocol.parserJson2WebBookInfo(bookInfoStr);
			if (bookInfo == null) {
				return;
			}
			BookInfo shelfBookInfo = TableBookShelf.query(bookInfo.mBookId);
			// An existing shelf entry is left as it is and only a toast is shown; the page data
			// does not update it.
			if (shelfBookInfo == null) {
				bookInfo.mAddTime = System.currentTimeMillis();
				bookInfo.mLastOpenTime = bookInfo.mAddTime;
				TableBookShelf.insert(bookInfo);
				ViewUtils.toast(mActivity, "加入书架成功", Toast.LENGTH_SHORT);
			} else {
				ViewUtils.toast(mActivity, "书架上已存在本书", Toast.LENGTH_SHORT);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@JavascriptInterface
	public String isExistBookShelf(String bookId) {
		// Returns the strings "1" or "0" instead of a boolean, for easy comparison in JS.
		BookInfo bookInfo = TableBookShelf.query(bookId);
		if (bookInfo == null) {
			return "0";
		} else {
			return "1";
		}
	}

	@JavascriptInterface
	public void startWxPaySDK(String wxInfo) {
		try {
			if (TextUtils.isEmpty(wxInfo)) {
				ViewUtils.toast(mActivity, "支付失败，请稍后重试", Toast.LENGTH_LONG);
				return;
			}

			// The check for an installed client comes before JSON parsing, so a bad payload is not
			// parsed when the client is missing.
			IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);
			
			if(!api.isWXAppInstalled()){
				ViewUtils.toast(mActivity, "您还未安装微信客户端", Toast.LENGTH_LONG);
				return;
			}

			JSONObject json = new JSONObject(wxInfo);

			String noncestr = json.optString("noncestr", "");

			String timestamp = json.optString("timestamp", "");

			String sign = json.optString("sign", "");

			String prepayid = json.optString("prepayid", "");

			String appid = json.optString("appid", "");

			String partnerid = json.optString("partnerid", "");

			String packageStr = json.optString("package", "");

			// The package field arrives URL-encoded and is decoded before it goes into PayReq.
			packageStr = URLDecoder.decode(packageStr);

			// 将该app注册到微信
			api.registerApp(appid);

			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.packageValue = packageStr;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.sign = sign;

			// 发起支付请求
			api.sendReq(req);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@JavascriptInterface
	public void startAliPay(String aliPayInfo) {
		if (TextUtils.isEmpty(aliPayInfo)) {
			ViewUtils.toast(mActivity, "支付失败，请稍后重试", Toast.LENGTH_LONG);
			return;
		}

		// The dialog stays up until the callback below runs on the UI thread with the PayTask
		// result.
		showProgressDialog("正在加载");
		getAliPayResult(mActivity, aliPayInfo, new AliPayCallback() {

			@Override
			public void callback(String result) {
				hideProgressDialog();

				AliPayResult payResult = new AliPayResult(result);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					ViewUtils.toast(mActivity, "支付成功", Toast.LENGTH_LONG);
					//刷新账户余额
					Intent intentChangeBalanceaction = new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver");
					mActivity.sendBroadcast(intentChangeBalanceaction);
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						ViewUtils.toast(mActivity, "支付结果确认中", Toast.LENGTH_LONG);
					} else if (TextUtils.equals(resultStatus, "6001")) {//支付宝的取消
						ViewUtils.toast(mActivity, "取消支付", Toast.LENGTH_LONG);
					} else {
						// 其他值判断为支付失败
						ViewUtils.toast(mActivity, "支付失败，请稍后重试", Toast.LENGTH_LONG);
					}
				}
			}
		});
	}
	/**
	 * 获取支付宝结果回调
	 *
	 * @param activity
	 * @param alipayinfo
	 * @param callback
	 */
	private void getAliPayResult(final Activity activity, final String alipayinfo, final AliPayCallback callback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment ends, so it runs on its own named thread
				// and the result is sent back to the UI thread.
				PayTask alipay = new PayTask(activity);

				// 调用支付接口，获取支付结果
				final String result = alipay.pay(alipayinfo, true);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A null callback means the payment still runs but its result is dropped.
						if (callback != null) {
							callback.callback(result);
						}
					}
				});
			}
		});
		thread.setName("getAliPayResultThread");
		thread.start();
	}
	@JavascriptInterface
	public void showWxtsDialog(final String msg) {
		if (mActivity == null || mActivity.isFinishing())
			return;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// The empty listener means the confirm button only closes the dialog.
				wxtsDialog(msg, true, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		});
	}

	/**
	 * 弹框显示重要提示
	 */
	private void wxtsDialog(final String msg, final boolean isCanCel, final View.OnClickListener listener) {
		// Layout and view ids are looked up by name at runtime, so renaming those resources breaks
		// this dialog.
		int layoutId = ResUtils.getIdByName(mActivity, "layout", "hreader_dialog_wxts2");
		View wxtsView = View.inflate(mActivity, layoutId, null);

		TextView tvShowMsg = (TextView) wxtsView.findViewById(ResUtils.getIdByName(mActivity.getApplicationContext(), "id", "hreader_tv_show_msg"));

		tvShowMsg.setText(msg);

		Button btnConfirm = (Button) wxtsView.findViewById(ResUtils.getIdByName(mActivity.getApplicationContext(), "id", "hreader_btn_confirm"));

		// isCanCel decides whether the dialog can be dismissed without the button; the button
		// always dismisses it after calling the listener.
		final Dialog wxtsDialog = ViewUtils.createCustomConfirmDialog(mActivity, wxtsView, isCanCel, null);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				if (wxtsDialog != null && wxtsDialog.isShowing()) {
					wxtsDialog.dismiss();
				}
			}
		});

		wxtsDialog.show();
	}
}
