/*
 * Hosts the bookstore's web pages in a WebView that sends payment URLs to outside apps and reports
 * page lifecycle events to a ReaderWebViewLoad callback. init must run before any load, because it
 * sets the activity, callback, settings and JavaScript bridge that the clients and loadUrl use.
 * Each navigation goes through the WebViewClient: weixin and QR payment links go to external
 * intents, the Alipay SDK may take others, and the rest re-enter this view's loadUrl. loadUrl
 * appends userId, sets cookies, adds a Referer for tenpay pages and hands alipay schemes to an
 * outside app. mIsErrorPage and mPageStartCount are shared between the callbacks to decide when an
 * error page is reported.
 */
package code.reader.bookstore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import code.reader.app.ShareHelper;
import code.reader.bean.PayChannel;
import code.reader.common.base.BaseActivity;
import code.reader.common.config.ReaderConfig;
import code.reader.common.config.ReaderConstant;
import code.reader.common.utils.PhoneUtils;
import code.reader.common.utils.WeixinQDUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ReaderWebView extends WebView{
    public static final String DEFAULT_UA = "Mozilla/5.0 (Linux; Android 5.1; OPPO R9m Build/LMY47I; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.121 Mobile Safari/537.36";

	private BaseActivity mActivity;
	private ReaderJavascript readerJavascript;
	private ReaderWebViewLoad mHPayWebViewLoad;
	/**
	 * Set by onReceivedError; cleared by each load, reload and post, and again once the error
	 * event has been reported.
	 */
	private boolean mIsErrorPage;
	/**
	 * Page starts not yet matched by a finish: onPageStarted increments it and onPageFinished
	 * decrements it, and the error event waits for it to reach zero.
	 */
	private int mPageStartCount;
	/**
	 * Supplies the Referer for tenpay loads; while null the referer stays empty.
	 */
	private PayChannel currentChannel;  //当前页面附带的渠道

	public ReaderWebView(Context context) {
		this(context, null);
	}

	public ReaderWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before any load, because loadUrl and every client callback use the mActivity set
	 * here.
	 */
	@SuppressLint({ "InlinedApi", "SetJavaScriptEnabled" })
    public void init(final BaseActivity activity,Handler handler, String userAgent, ReaderWebViewLoad load) {
		mHPayWebViewLoad = load;
		mIsErrorPage = false;
		mPageStartCount = 0;
		mActivity = activity;
		// Remote debugging of page contents is on only for debuggable builds; the API exists from
		// level 19.
		if(Build.VERSION.SDK_INT >= 19){
			ReaderWebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
		WebSettings webSettings = getSettings();

		// With no user agent given, the package name is sent as the UA string.
		if (TextUtils.isEmpty(userAgent)) {
			webSettings.setUserAgentString(PhoneUtils.getPackageName(activity));
		} else {
			webSettings.setUserAgentString(userAgent);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		// Every load goes to the network rather than the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);

		readerJavascript = new ReaderJavascript(activity, this,handler);
		// Page scripts reach ReaderJavascript through the global name M_YD_FUNCTION; it also gets
		// this view and the handler.
		addJavascriptInterface(readerJavascript, "M_YD_FUNCTION");

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(true);

		setWebViewClient(new WebViewClient(){
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {
				return super.shouldInterceptRequest(view, url);
			}

			// Every navigation is consumed by returning true: the URL is handed to an outside app,
			// taken by the Alipay SDK, or reloaded through this view's loadUrl, which adds userId
			// and cookies.
			@SuppressLint("NewApi") @SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				mActivity.hideProgressDialog();
				Log.e("微信支付拦截" , url);
				if (url.startsWith("weixin://wap/pay?")) {//跳转微信
					if(WeixinQDUtils.isCanUseWeixinPay(mActivity)){

						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							mActivity.startActivity(intent);
							mActivity.showWxtsDialog("是否已经完成支付",true,"支付完毕", "取消",new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mActivity.sendBroadcast(new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver"));
								}
							},new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mActivity.sendBroadcast(new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver"));
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(mActivity,"微信未安装或版本小于6.02",Toast.LENGTH_LONG).show();
					}
				}else if (url.contains("qr.alipay.com")||url.contains("payqqpay.cn/pay")) {//扫码支付
					// QR payment pages become the qrcode parameter of an alipays URI; if launching
					// throws, nothing else happens for this navigation.
					String qrPlayUrl = "alipays://platformapi/startapp?saId=10000007&qrcode=" + url;
					try {

						Intent intent = Intent.parseUri(qrPlayUrl,Intent.URI_INTENT_SCHEME);
						intent.addCategory("android.intent.category.BROWSABLE");
						// Clearing the component leaves the choice to intent filters, and
						// BROWSABLE limits it to activities that accept browser links.
						intent.setComponent(null);
						activity.startActivity(intent);
                        mActivity.showWxtsDialog("是否已经完成支付",true,"支付完毕", "取消",new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mActivity.sendBroadcast(new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver"));
                            }
                        },null);

					} catch (Exception e) {
					}
				} else {
                    PayTask task = new PayTask(mActivity);
                    // Returns true when the SDK recognizes the URL as a payment page and takes it
                    // over; its result later arrives in the callback.
                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            result.getReturnUrl();
                            final String resultCode = result.getResultCode();
                            // Posted to the UI thread because it shows toasts.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The broadcast carries type ali and the raw code; 9000 shows
                                    // a success toast, 8000 an in-progress one, 6001 a cancel one,
                                    // and any other code a failure toast.
                                    Intent _intent = new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver");
                                    _intent.putExtra("type","ali");
                                    _intent.putExtra("code",resultCode);
                                    if (resultCode.equals("9000")) {
                                        Toast.makeText(mActivity,"支付宝支付成功",Toast.LENGTH_LONG).show();
                                    }else if(resultCode.equals("8000")){
                                        Toast.makeText(mActivity,"正在购买...",Toast.LENGTH_LONG).show();
                                    }else if(resultCode.equals("6001")){
                                        Toast.makeText(mActivity,"取消支付",Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(mActivity,"支付失败，请稍后重试",Toast.LENGTH_LONG).show();
                                    }
                                    mActivity.sendBroadcast(_intent);
                                }
                            });

                        }
                    });

                    if (!isIntercepted) {

                        view.loadUrl(url);
                    }
                }
				// The callback sees every navigated URL, including those passed to outside apps.
				if (null != mHPayWebViewLoad) {
					mHPayWebViewLoad.loadResult(ReaderWebView.this, mHPayWebViewLoad.EVENT_ON_LOAD_URL, url);
				}
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Repairs a negative count left when finishes outnumber starts, e.g. count 0 plus
				// an extra finish gives -1, and the next start then yields 1.
				if (mPageStartCount < 0) {
					mPageStartCount = 0;
				}
				mPageStartCount ++;
				if (null != mHPayWebViewLoad) {
					mHPayWebViewLoad.loadResult(ReaderWebView.this, mHPayWebViewLoad.EVENT_ON_START, url);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mIsErrorPage = true;
				view.stopLoading();
				view.clearView();
				// Below API 14 the count is adjusted: from 0 it becomes 2 and at once 1, so the
				// next finish brings it to 0; a positive count just drops by one.
				if (Integer.valueOf(Build.VERSION.SDK) < 14 && mPageStartCount == 0) {
					mPageStartCount = 2;
				}
				if (Integer.valueOf(Build.VERSION.SDK) < 14 && mPageStartCount > 0) {
					mPageStartCount --;
				}
			}

			@SuppressLint("NewApi")
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				String title = view.getTitle();
				// Titles beginning with that host are replaced by a fixed label before being
				// reported.
				if (!TextUtils.isEmpty(title) && title.startsWith("wap.dm.10086.cn")) {
					title = "书城";
				}
				mPageStartCount--;
				if (null != mHPayWebViewLoad) {
					mHPayWebViewLoad.loadResult(ReaderWebView.this, mHPayWebViewLoad.EVENT_ON_RECV_TITLE, title);
				}
				// EVENT_ON_HIDE_ERROR fires on each finish without an error; EVENT_ON_ERROR fires
				// only when the flag is set and no start is pending, e.g. start (1), error, finish
				// (0) reports it and clears the flag.
				if (!mIsErrorPage) {
					mHPayWebViewLoad.loadResult(ReaderWebView.this, mHPayWebViewLoad.EVENT_ON_HIDE_ERROR, url);
				}

				if (mIsErrorPage  && mPageStartCount == 0) {
					mHPayWebViewLoad.loadResult(ReaderWebView.this, ReaderWebViewLoad.EVENT_ON_ERROR, -1);//加载错误页面
					mIsErrorPage = false;
				}
				mHPayWebViewLoad.loadResult(ReaderWebView.this, mHPayWebViewLoad.EVENT_ON_FINISH, url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onFormResubmission(WebView view, Message dontResend,
					Message resend) {
				// POST data is resent without asking the user.
				resend.sendToTarget();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// mqqapi forward resources are opened in an outside app while the page keeps
				// loading.
				if (!TextUtils.isEmpty(url) && url.startsWith("mqqapi://forward/url")) {
					try {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						mActivity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100 and is passed as an Integer.
				if (null != mHPayWebViewLoad) {
					mHPayWebViewLoad.loadResult(ReaderWebView.this, mHPayWebViewLoad.EVENT_ON_PROGRESS, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});

	}


	/**
	 * Receives the final URL, after userId is appended, for non-alipay loads only.
	 */
	public OnLoadUrlListerner  onLoadUrlListerner;

	public void setOnLoadUrlListerner(OnLoadUrlListerner listerner){
		this.onLoadUrlListerner = listerner;
	}

	public interface OnLoadUrlListerner{
		public void load(String url);
	}

	@Override
	public void loadUrl(String url) {
		if (!(url.startsWith("alipays:") || url.startsWith("alipay"))) {
			if(!url.startsWith("javascript:")){
				if (url.contains("?")) {
					url += "&userId=" + ReaderConfig.getUserId();
				}else{
					url += "?userId=" + ReaderConfig.getUserId();
				}
			}
			if(onLoadUrlListerner!=null){
				onLoadUrlListerner.load(url);
			}
			//如果是易码
			if (url.indexOf(ReaderConstant.QR_YM2)>0||url.indexOf(ReaderConstant.QR_YM3)>0) {
				String access_key = ShareHelper.getString("access_key", "");
				try {
					// Cookies for the page URL: the stored access key as _ps_u_ only when
					// non-empty, plus app version v and channel f; sync flushes them before the
					// load starts.
					CookieSyncManager.createInstance(getContext());
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					if (!TextUtils.isEmpty(access_key)) {
						cookieManager.setCookie(url, "_ps_u_=" + access_key
								+ ";path=/");
					}
					cookieManager.setCookie(url, "v="
							+ PhoneUtils.getAppVersionCode(mActivity) + ";path=/");// 版本号
					cookieManager.setCookie(url, "f="
							+ ReaderConfig.getSexUser() + ";path=/");// 男女频
					CookieSyncManager.getInstance().sync();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.loadUrl(url, null);
			}else if (!TextUtils.isEmpty(url) && url.startsWith("https://wx.tenpay.com")) {//微信支付
				String referer = "";
				if (this.currentChannel != null && this.currentChannel.referer != null) {
					referer = this.currentChannel.referer;
				}
				String release = android.os.Build.VERSION.RELEASE;
				if ("4.4.3".equals(release) || "4.4.4".equals(release)) {//4.4版本使用HTML加载URL方式
					super.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
				}else{
					Map<String, String> extralHeaders = new HashMap<String, String>();
					extralHeaders.put("Referer", "https://" + referer);
					super.loadUrl(url,extralHeaders);
				}
			}else if(url.startsWith("file:")) {
			    super.loadUrl(url);
			}else{
				String access_key = ShareHelper.getString("access_key", "");
				try {
					CookieSyncManager.createInstance(getContext());
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					if (!TextUtils.isEmpty(access_key)) {
						cookieManager.setCookie(url, "_ps_u_=" + access_key
								+ ";path=/");
					}
					cookieManager.setCookie(url, "v="
							+ PhoneUtils.getAppVersionCode(mActivity) + ";path=/");// 版本号
					cookieManager.setCookie(url, "f="
							+ ReaderConfig.getSexUser() + ";path=/");// 男女频
					CookieSyncManager.getInstance().sync();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("微信支付2",url);
				super.loadUrl(url);
			}
			// A new load clears any error state left by the previous page.
			mIsErrorPage = false;
		} else {
			// If no activity handles the alipay URI, startActivity throws and the dialog offers
			// the download page.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
				mActivity.showWxtsDialog("是否已经完成支付",true,"支付完毕", "取消",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.sendBroadcast(new Intent(mActivity.getPackageName() + "BalanceBoradCastReceiver"));
					}
				},null);

			} catch (Exception e) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("未检测到支付宝客户端，请安装后重试。")
						.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Uri alipayUrl = Uri.parse("https://d.alipay.com");
								mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
										alipayUrl));
							}

						})
						.setNegativeButton("取消", null).show();
			}
		}
	}

	/**
	 * Uses the bridge created in init, so init must come first.
	 */
	public void alipayOrignal(String url) {
		readerJavascript.startAliPay(url);
	}

	@Override
	public void postUrl(String url, byte[] postData) {
		// A POST, like loadUrl and reload, starts fresh, so the error flag is cleared.
		super.postUrl(url, postData);
		mIsErrorPage = false;
	}

	@Override
	public void reload() {
		super.reload();
		mIsErrorPage = false;
	}

	public OnScrollListener listener;
	
	/**
	 * Only vertical moves of 2px or more count: t 100 from oldt 97 calls onScrollDown, t 99 from
	 * oldt 100 calls neither, and scrollHeight gets every offset.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener!=null) {
			if (t-oldt>=2) {
				listener.onScrollDown();
			}
			if (oldt-t>=2) {
				listener.onScrollUp();
			}
			listener.scrollHeight(t);
		}
	}
	
	public void setListener(OnScrollListener listener) {
		this.listener = listener;
	}
	
	
	public interface OnScrollListener {
		void onScrollUp();
		void onScrollDown();
		void scrollHeight(int h);
	}


	/**
	 * Sets the channel whose referer later tenpay loads send.
	 */
	public void setPayChannel(PayChannel channel) {
		this.currentChannel = channel;
		
	}

}
