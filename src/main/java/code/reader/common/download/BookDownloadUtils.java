/*
 * Downloads a book's chapter list and single chapter files, and queries each chapter's pay status;
 * every public entry point runs its network work on a new thread. Each entry point calls a private
 * worker and posts the result back through runOnUiThread to a callback that may be null. Requests
 * send the common parameters plus book or chapter ids, encrypted with DESedeCodec into an
 * Authorization header. A response with status 0 carries an encrypted res field that is decrypted
 * into a download address. Files are fetched into a cache path and copied to their final path only
 * after a download that did not return 404, giving 1 (done), 2 (404) or 0 (failure).
 */
package code.reader.common.download;

import android.app.Activity;
import android.text.TextUtils;

import code.reader.bean.BookInfo;
import code.reader.bean.ChapInfo;
import code.reader.bean.ChapListInfo;
import code.reader.bean.ChapPayStatus;
import code.reader.bookstore.BookStoreProtocol;
import code.reader.common.base.TApplication;
import code.reader.common.config.ReaderConfig;
import code.reader.common.config.ReaderConstant;
import code.reader.common.net.HttpHelper;
import code.reader.common.net.HttpUtils;
import code.reader.common.utils.DESedeCodec;
import code.reader.common.utils.FileUtils;
import code.reader.common.utils.PATHUtils;
import code.reader.common.utils.StringUtils;
import code.reader.common.utils.UrlUtils;
import code.reader.nreader.page.HReaderBookInfoUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class BookDownloadUtils
{

	/**
	 * bookInfo is read on the worker thread, and only its mBookId is used; the callback gets the
	 * result code on the UI thread.
	 */
	public static void downloadChapList(final Activity activity, final BookInfo bookInfo, final boolean reDownload, final DownloadChapListCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final String mBookId = bookInfo.mBookId;
				final int success = downloadBookChapterList(activity, mBookId, reDownload);
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.result(success);
					}
				});
			}
		}).start();
	}

	public static void downloadChap(final Activity activity, final String mBookId, final int mChapId, final String downloadURL, final DownloadChapCallback callback)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The chapter id is turned into a string before it reaches the shared worker.
				final int success = downloadBookChapter(mBookId, "" + mChapId, downloadURL);
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.result(success);
					}
				});
			}
		}).start();
	}

	/**
	 * 下载章节列表
	 * @param activity
	 * @param bookId
	 * @param reDownload 是否要删除已缓存的章节列表，重新下载
	 * @return 1 : 已下载，2 : 404, 0 : 失败
	 */
	private static int downloadBookChapterList(final Activity activity, final String bookId, boolean reDownload)
	{
		try
		{
			// Without reDownload, an existing list is reused and no request is made. With
			// reDownload, the old list is deleted first, so a failed download leaves no stale
			// copy.
			if (!reDownload)
			{
				String targetFilePath = PATHUtils.getChapListPath(bookId);
				File targetFile = new File(targetFilePath);
				if (targetFile.exists())
				{//章节列表已下载
					return 1;
				}
			} else
			{
				String targetFilePath = PATHUtils.getChapListPath(bookId);
				File targetFile = new File(targetFilePath);
				if (targetFile.exists())
				{//章节列表已下载
					FileUtils.delete(targetFilePath);
				}
			}

			String tmpFilePath = "";
			//删除之前下载的缓存文件
			{
				// Any leftover cache file is removed so that downloadFileGet writes to a fresh
				// path.
				String targetTmpFilePath = PATHUtils.getCacheChapListPath(bookId);
				File tmp = new File(targetTmpFilePath);
				if (tmp.exists())
					FileUtils.delete(targetTmpFilePath);
				tmpFilePath = targetTmpFilePath;
			}

			String url = ReaderConstant.HREADER_CHAPLIST_DOWNLOAD;
			String params = UrlUtils.getCommonParams(TApplication.mContext) + getBookIdParams(bookId);
			HashMap<String, String> headerParams = new HashMap<String, String>();
			// The whole parameter string, for example the common params followed by &bId=12,
			// travels encrypted in this header; the request body is null.
			headerParams.put("Authorization", DESedeCodec.encrypt(params, "YOUR_DESEDE_KEY"));
			String response = HttpHelper.postWithHeader(activity, url, headerParams, null);
			String download_path = "";
			if (!TextUtils.isEmpty(response))
			{
				JSONObject json = new JSONObject(response);
				// A missing status reads as -1, so only an explicit 0 counts as success here.
				int status = json.optInt("status", -1);
				String msg = json.optString("msg", "");
				if (status == 0)
				{
					String res = json.optString("res", "");
					if (!TextUtils.isEmpty(res))
					{
						String url2 = "";
						try
						{
							// A decryption failure leaves url2 empty, which skips the download and
							// ends in result 0.
							url2 = DESedeCodec.decrypt(res, "YOUR_DESEDE_KEY");
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						if (!TextUtils.isEmpty(url2))
						{
							// Strips double quotes, for example from a decrypted value wrapped in
							// quotes as a JSON string, before it is used as the address.
							url2 = url2.replace("\"", "");
							if (!TextUtils.isEmpty(url2))
							{
								download_path = HttpUtils.downloadFileGet(TApplication.mContext, tmpFilePath, url2);
							}
						}
					}
				}
			}
			// The value returned by downloadFileGet decides the result. A blank value means
			// failure (0) and the marker error_404 gives 2. Anything else is the downloaded file's
			// path, which is copied over the final list path before returning 1.
			if (StringUtils.isNotBlank(download_path))
			{
				if (download_path.equals("error_404"))
				{
					return 2;
				} else
				{
					FileUtils.copy(download_path, PATHUtils.getChapListPath(bookId), true);
					return 1;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * For book id 12 this yields &bId=12, which is appended after the common parameters.
	 */
	private static String getBookIdParams(String mBookId)
	{
		String result = "";
		String bId = "&bId=" + mBookId;// 图书Id
		result += "" + bId;
		return result;
	}

	/**
	 * Follows the same cache-then-copy steps as the list download, but the address comes from the
	 * caller and no server request is made. An empty downloadURL yields 0.
	 */
	private static int downloadBookChapter(String mBookId, String mChapId, String downloadURL)
	{
		try
		{
			String targetFilePath = HReaderBookInfoUtils.getChapterFilePath(mBookId, mChapId + "");
			String targetTmpFilePath = HReaderBookInfoUtils.getChapterCacheFilePath(mBookId, mChapId + "");

			//删除之前下载的缓存文件
			{
				File tmp = new File(targetTmpFilePath);
				if (tmp.exists())
					FileUtils.delete(targetTmpFilePath);
			}

			//下载成功后的文件路径，将从Cache中复制到该路径下
			String download_path = "";

			String url = downloadURL;
			if (!TextUtils.isEmpty(url))
			{
				download_path = HttpUtils.downloadFileGet(TApplication.mContext, targetTmpFilePath, url);
			}
			if (StringUtils.isNotBlank(download_path))
			{
				if (download_path.equals("error_404"))
				{
					return 2;
				} else
				{
					FileUtils.copy(download_path, targetFilePath, true);
					return 1;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	private static String getChapIdParams(String bId, String cId)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("&bId=" + bId);
		sb.append("&cId=" + cId);
		// With auto-buy on, bId 12 and cId 5 give &bId=12&cId=5&auto=1. getChapPayStatus can
		// switch auto-buy on after the first successful VIP request.
		if (ReaderConfig.isAutoBuyChapter())//是否开启自动购买下载的VIP章节
			sb.append("&auto=1");
		return sb.toString();
	}

	/**
	 * 提前下载一些章节
	 * @param activity
	 * @param chapListInfo
	 * @param mBookId
	 * @param chapIds
	 * @param maxChapSize
	 */
	public static void downloadChapAdvance(final Activity activity, final ChapListInfo chapListInfo, final String mBookId, final int chapIds[], final int maxChapSize)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// A null or empty chapIds does nothing except clear the marker in finally.
					if (chapIds != null && chapIds.length > 0)
					{
						for(int i = 0; i < chapIds.length; i++)
						{
							int chapId = chapIds[i];
							// Ids outside 1..maxChapSize and chapters already on disk are skipped
							// without any request.
							if(chapId > 0 && chapId <= maxChapSize){
								String filePath = HReaderBookInfoUtils.getChapterFilePath(mBookId, chapId + "");
								File file = new File(filePath);
								if (!file.exists())
								{
									ChapInfo chapInfo = chapListInfo.getByChapterId(chapId);
									// Each missing chapter costs one pay-status request. Only
									// status 0 with a res that decrypts and parses to an address
									// leads to a download, and the download's result code is
									// ignored.
									ChapPayStatus status = getChapPayStatus(activity, mBookId, chapId, chapInfo.getIsVIP());
									if (status != null && status.mStatus == 0)
									{
										String download_URL = "";
										if (!TextUtils.isEmpty(status.mRes))
										{
											String chapJson = "";
											try
											{
												chapJson = DESedeCodec.decrypt(status.mRes, "YOUR_DESEDE_KEY");
											} catch (Exception e)
											{
												e.printStackTrace();
											}
											if (!TextUtils.isEmpty(chapJson))
											{
												download_URL = BookStoreProtocol.parserChapDownloadURL(chapJson);
											}
										}
										if (!TextUtils.isEmpty(download_URL))
										{
											// Caught per chapter so that one failed download
											// doesn't stop the rest of the loop.
											try
											{
												downloadBookChapter(mBookId, chapId + "", download_URL);
											} catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				} finally
				{
					// Removes the book's advance-download key from the shared set whether the loop
					// ends normally or throws.
					BookDownloadCaches.DOWNLOADINGBOOK.remove(mBookId + "_downloadChap_advance");
				}
			}
		}).start();
	}

	public interface DownloadChapListCallback
	{
		/**
		 * @param success 1 : 成功，2 : 404, 0 : 失败
		 */
		public void result(int success);
	}

	public interface DownloadChapCallback
	{
		/**
		 * @param success 1 : 成功，2 : 404, 0 : 失败
		 */
		public void result(int success);
	}

	public static void checkChapPayStatus(final Activity activity, final String mBookId, final int chapterId, final int isVIP, final CheckChapPayStatusCallback callback)
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final ChapPayStatus tmpStatus = getChapPayStatus(activity, mBookId, chapterId, isVIP);
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (callback != null)
							callback.result(tmpStatus);
					}
				});
			}
		});
		// Unlike the other entry points, this thread is named. The callback receives null when the
		// request failed or returned nothing.
		thread.setName("thread_downloadchap");
		thread.start();
	}

	private static ChapPayStatus getChapPayStatus(Activity activity, String mBookId, int mChapId, int mIsVIP)
	{
		ChapPayStatus status = null;
		try
		{
			String url = ReaderConstant.HREADER_CHAPTER_ONE_URL;
			String params = UrlUtils.getCommonParams(TApplication.mContext) + getChapIdParams(mBookId, mChapId + "");
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("Authorization", DESedeCodec.encrypt(params, "YOUR_DESEDE_KEY"));
			String response = HttpHelper.postWithHeader(activity, url, headerParams, null);
			if (!TextUtils.isEmpty(response))
			{
				status = new ChapPayStatus();
				JSONObject json = new JSONObject(response);
				// Here a missing status defaults to 0, unlike the list download's -1, so a
				// response without a status is treated as success.
				status.mStatus = json.optInt("status", 0);
				status.mRes = json.optString("res", "");
				status.msg = json.optString("msg", "");
				status.mIsVIP = mIsVIP;
				status.mBookId = mBookId;
				status.mChapId = mChapId;
				// The first successful VIP chapter request clears the one-time flag and turns on
				// auto-buy, so later requests built by getChapIdParams carry &auto=1.
				if (status.mStatus == 0 && mIsVIP == 1)
				{
					if (ReaderConfig.isFirstAutoBuy())
					{
						ReaderConfig.setFirstAutoBuy(false);
						ReaderConfig.setAutoBuyChapter(true);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns null when the response was empty or parsing threw; downloadChapAdvance checks
		// for null before reading mStatus.
		return status;
	}

	public interface CheckChapPayStatusCallback
	{
		public void result(ChapPayStatus status);
	}

}
