/*
 * Classifies the device's current data connection as one of the integer codes declared below, with
 * -1 meaning no usable connection. getNetType first checks the active network and maps Wi-Fi,
 * mobile APN names or any other connected type to a code. If the active network is not connected,
 * it scans every network and uses the first connected mobile one. isConnectNet and isCMNet derive
 * their booleans from the same code, so each call queries ConnectivityManager afresh.
 */
package code.reader.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetUtils {
	/**
	 * Return codes of getNetType; callers compare against these values, and -1 is the only "not
	 * connected" result.
	 */
	private static final int CMWAP = 0;
	private static final int CMNET = 1;
	private static final int UNIWAP = 2;
	private static final int UNINET = 3;
	private static final int CTWAP = 4;
	private static final int CTNET = 5;
	private static final int WIFI = 6;
	private static final int _3GWAP = 7;
	private static final int _3GNET = 8;
	private static final int TDWAP = 9;
	private static final int TDNET = 10;

	/**
	 * 检查当前网络联通状态 method:getNetType<br/>
	 * 参数：Context mContext（上下文）
	 * 
	 * @return int 返回联通类型
	 */
	public static int getNetType(Context mContext) {
		// If the manager is null, the call at the next step throws inside the try and the method
		// returns -1.
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info;

		try {
			info = manager.getActiveNetworkInfo();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		if (info == null)
			return -1;

		// A connected active network decides the result outright; only a non-connected one falls
		// through to the scan of all networks below.
		if (info.getState() == NetworkInfo.State.CONNECTED) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return WIFI;
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				// The APN name is matched case-insensitively by lowering it first: "CTNET" becomes
				// "ctnet" and yields CTNET (5). A missing, empty or unrecognised name yields
				// CMNET.
				String apnType = info.getExtraInfo();
				if (TextUtils.isEmpty(apnType))
					return CMNET;
				apnType = apnType.toLowerCase();
				if (apnType.equals("cmwap"))
					return CMWAP;
				else if (apnType.equals("cmnet"))
					return CMNET;
				else if (apnType.equals("3gwap"))
					return _3GWAP;
				else if (apnType.equals("3gnet"))
					return _3GNET;
				else if (apnType.equals("uniwap"))
					return UNIWAP;
				else if (apnType.equals("uninet"))
					return UNINET;
				else if (apnType.equals("ctwap"))
					return CTWAP;
				else if (apnType.equals("ctnet") || apnType.equals("#777"))
					return CTNET;
				return CMNET;
			} else {
				// A connected type that is neither Wi-Fi nor mobile is still reported as CMNET, so
				// isCMNet is true for it.
				return CMNET;
			}
		}

		// This scan only runs when the active network is absent from CONNECTED state.
		NetworkInfo[] netinfos = manager.getAllNetworkInfo();

		if (netinfos == null)
			return -1;

		// Only connected mobile networks count here; a connected Wi-Fi entry is skipped. The first
		// mobile match returns, using the same APN mapping as above.
		for (NetworkInfo ni : netinfos) {
			if (ni.getState() == NetworkInfo.State.CONNECTED)
				if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
					String apnType = ni.getExtraInfo();
					if (TextUtils.isEmpty(apnType))
						return CMNET;
					apnType = apnType.toLowerCase();
					if (apnType.equals("cmwap"))
						return CMWAP;
					else if (apnType.equals("cmnet"))
						return CMNET;
					else if (apnType.equals("3gwap"))
						return _3GWAP;
					else if (apnType.equals("3gnet"))
						return _3GNET;
					else if (apnType.equals("uniwap"))
						return UNIWAP;
					else if (apnType.equals("uninet"))
						return UNINET;
					else if (apnType.equals("ctwap")) {
						return CTWAP;
					} else if (apnType.equals("ctnet") || apnType.equals("#777"))
						return CTNET;
					return CMNET;
				}
		}
		return -1;
	}

	/**
	 * method_name : isConnectNet<br/>
	 * function : 判断当前网络<br/>
	 * params : Context mContext 上下文<br/>
	 * return:boolean
	 */
	public static boolean isConnectNet(Context mContext) {
		boolean flag = false;
		// Any code other than -1, Wi-Fi included, counts as connected.
		if (getNetType(mContext) != -1) {
			flag = true;
		}
		return flag;
	}

	public static boolean isCMNet(Context mContext) {
		boolean flag = false;
		int netType = getNetType(mContext);
		// True for the listed mobile codes and for CMNET fallbacks. WIFI, the uni and ct codes,
		// and -1 give false.
		if (netType == CMNET || netType == CMWAP || netType == _3GNET
				|| netType == _3GWAP || netType == TDNET || netType == TDWAP) {
			flag = true;
		}
		return flag;
	}
}
