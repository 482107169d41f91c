/*
 * Sends feedback and chapter error reports to the server and fetches the list of problem scenes.
 * Each request starts from the common parameters, appends its own fields, and encrypts the result
 * with DESede. The ciphertext goes in the Authorization header of a POST with no body, which runs
 * on a new thread. Results return to the callback on the activity's UI thread: a boolean for
 * reports, and a list or null for scenes. A reply counts as success only when its JSON status is
 * "0".
 */
package code.reader.report;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.common.config.ReaderConfig;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class ApiReportUtils {
	
	public interface ReportCallback {
		void result(boolean succ);
	}
	
	public static void report(
			final Activity activity, 
			final String cuowu, 
			final String jianyi, 
			final String mobile, 
			final String qqWx, 
			final ReportCallback callback){
		String content = UrlUtils.getCommonParams(activity);
		content = UrlUtils.append(content, "cuowu", cuowu);
		content = UrlUtils.append(content, "jianyi", jianyi);
		content = UrlUtils.append(content, "mobile", mobile);
		content = UrlUtils.append(content, "qqOrWeiXin", qqWx);
		// The user id is read from ReaderConfig rather than passed in, and it is appended after
		// the form fields.
		content = UrlUtils.append(content, "userid", ReaderConfig.getUserId());
		send(activity, ReaderConstant.FEED_BACK_URL, content, callback);
	}
	
	/**
	 * 章节报错
	 */
	public static void reportError(
			final Activity activity,
			final String bookId,
			final int chapterId,
			final String chapterName,
			final String cuowu,
			final String content,
			final ReportCallback callback){
		String params = UrlUtils.getCommonParams(activity);
		// Book and chapter ids are each sent under two keys, bookId/bId and chapterId/cId, with
		// the same value.
		params = UrlUtils.append(params, "bookId", bookId);
		params = UrlUtils.append(params, "bId", bookId);
		params = UrlUtils.append(params, "chapterId", chapterId);
		params = UrlUtils.append(params, "cId", chapterId);
		params = UrlUtils.append(params, "chapterName", chapterName);
		params = UrlUtils.append(params, "cuowu", cuowu);
		params = UrlUtils.append(params, "content", content);
		params = UrlUtils.append(params, "userid", ReaderConfig.getUserId());
		send(activity, ReaderConstant.HREADER_REPORT_ERROR, params, callback);
	}
	
	/**
	 * 参数加密后作为Authorization发送，status为"0"即成功
	 */
	private static void send(final Activity activity, final String url, final String params, final ReportCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts false, so an empty reply, a status other than "0", or an exception from
				// encryption, the network or JSON parsing all report failure.
				boolean subResult = false;
				try {
					HashMap<String, String> headers = new HashMap<String, String>();
					String content = DESedeCodec.encrypt(params, "YOUR_DESEDE_KEY_PLACEHOLDER_24B");
					headers.put("Authorization", content);
					String doLoadJsonString = HttpHelper.postWithHeader(activity, url, headers, null);
					if (!TextUtils.isEmpty(doLoadJsonString)) {
						JSONObject json = new JSONObject(doLoadJsonString);
						String status = json.optString("status", "");
						if (!TextUtils.isEmpty(status) && status.equals("0")) {
							subResult = true;
						}
					}
				} catch (Exception e) {
					subResult = false;
					e.printStackTrace();
				}
				// Copied into a final local so the UI-thread runnable can capture it.
				final boolean succ = subResult;
				// The callback runs on the UI thread, so it may update views. A null callback
				// would throw here.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.result(succ);
					}
				});
			}
		}).start();
	}
	
	public interface ProblemSceneCallback {
		void result(ArrayList<String> list);
	}
	
	public static void problemScene(final Activity activity,final ProblemSceneCallback callback){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null unless every step succeeds. The callback receives null on an empty
				// reply, a status other than "0", an empty or undecryptable res, or any exception.
				ArrayList<String> list = null;
				try {
					String url = ReaderConstant.PROBLEM_SCENE_URL;
					String content = UrlUtils.getCommonParams(activity);
					HashMap<String, String> headers = new HashMap<String, String>();
					// Only the common parameters are encrypted and sent here, with no user fields.
					content = DESedeCodec.encrypt(content, "YOUR_DESEDE_KEY_PLACEHOLDER_24B");
					headers.put("Authorization", content);
					String doLoadJsonString = HttpHelper.postWithHeader(activity, url, headers, null);
					if (!TextUtils.isEmpty(doLoadJsonString)) {
						JSONObject json = new JSONObject(doLoadJsonString);
						String status = json.optString("status", "");
						if (!TextUtils.isEmpty(status) && status.equals("0")) {
							String res = json.optString("res", "");
							if (!TextUtils.isEmpty(res)) {
								String tempRes = "";
								// A decryption failure is caught here, which leaves tempRes empty
								// so the list stays null.
								try {
									tempRes= DESedeCodec.decrypt(res, "YOUR_DESEDE_KEY_PLACEHOLDER_24B");
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!TextUtils.isEmpty(tempRes)) { // 数据解析显示
									// The decrypted res is comma-separated, so "a,b,c" gives three
									// entries. Trailing empty entries are dropped by split, and
									// copying into a new ArrayList makes the list resizable for
									// callers.
									String[] resAry = tempRes.split(",");
									list = new ArrayList<String>(Arrays.asList(resAry));
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ArrayList<String> scenes = list;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.result(scenes);
					}
				});
			}
		}).start();
	}

}
