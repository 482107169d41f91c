/*
 * Turns decrypted server JSON into a UserInfo. parserUserInfo expects a "baseInfo" object at the
 * top level, with the account, VIP and balance fields beside it. parserRegisterUserInfo expects an
 * outer object holding "access_key" and a "userInfo" object that wraps the same layout, and it
 * saves a non-empty access_key through ShareHelper before reading user fields. Both return null
 * for empty input, text that is not JSON, or a missing "baseInfo". Any missing field takes the
 * default shown in its opt call.
 */
package code.reader.app;

import android.text.TextUtils;

import code.reader.bean.UserInfo;

import org.json.JSONObject;

public class UserProtocol {
    public static UserInfo parserUserInfo(String result) {
        // Null and empty strings both return null before any parsing.
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        UserInfo mData = null;
        try {
            JSONObject json = new JSONObject(result);
            // Without "baseInfo" the result stays null, even when the VIP and balance keys are
            // present.
            JSONObject baseInfo = json.optJSONObject("baseInfo");
            if (baseInfo != null) {
                mData = new UserInfo();
                mData.mUserId = baseInfo.optString("userId", "");
                mData.mStatus = baseInfo.optInt("status", 0);
                mData.mUserName = baseInfo.optString("user_name", "");
                mData.mUserPwd = baseInfo.optString("user_pwd", "");
                mData.mHeadUrl = baseInfo.optString("header_url", "");
                mData.mGender = baseInfo.optInt("gender", 0);
                // Age falls back to 18, not 0, when the key is missing.
                mData.mAge = baseInfo.optInt("age", 18);
                mData.mPhone = baseInfo.optString("bindPhone", "");
                mData.mEmail = baseInfo.optString("email", "");
                mData.mQQ = baseInfo.optString("qq", "");
                mData.mWChat = baseInfo.optString("wchat", "");
                mData.mCreateTime = baseInfo.optString("createTime", "");

                // The VIP, gift, balance and keyexr fields are read from the outer object, not
                // from "baseInfo".
                mData.mIsVIP = json.optInt("isOpenVip", 0);
                mData.mUserLevel = json.optInt("isOld", 0);
                mData.mVipExpireDate = json.optString("vipExpireTime", "");
                mData.mVipRemainDate = json.optInt("vip_remaindate", 0);
                mData.mIsLQJB = json.optInt("canReceiveVipGift", 0);

                // The gift amount defaults to 200 when the server omits it.
                mData.mLQNum = json.optInt("vipGiftAmount", 200);
                mData.mLastLQTime = json.optString("lastVipGiftReceiveTime", "");
                mData.mGoldCoin1 = json.optInt("balance", 0);
                mData.mGoldCoin2 = json.optInt("goldcoin2", 0);

                mData.mKeyExR1 = json.optString("keyexr1", "");
                mData.mKeyExR2 = json.optString("keyexr2", "");
                mData.mKeyExR3 = json.optString("keyexr3", "");
                mData.mKeyExR4 = json.optString("keyexr4", "");
                mData.mKeyExR5 = json.optString("keyexr5", "");
                mData.mKeyExR6 = json.optString("keyexr6", "");
            }

        } catch (Exception e) {
            // Only the JSONObject constructor can throw here; the opt calls do not. Malformed text
            // therefore always ends with a null result.
            e.printStackTrace();
        }
        return mData;
    }

    public static UserInfo parserRegisterUserInfo(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        UserInfo mData = null;
        try {
            JSONObject header = new JSONObject(result);
            JSONObject json = header.optJSONObject("userInfo");
            // The key is read before "userInfo" is checked, so it is saved even when no user data
            // can be parsed.
            String access_key = header.optString("access_key", "");
            if (!TextUtils.isEmpty(access_key)) {
                // An empty key leaves any previously saved access_key unchanged. SplashActivity
                // tests this stored key to decide whether to register.
                ShareHelper.setString("access_key", access_key);
            }
            if (json != null) {
                JSONObject baseInfo = json.optJSONObject("baseInfo");

                if (baseInfo != null) {
                    mData = new UserInfo();
                    mData.mUserId = baseInfo.optString("userId", "");
                    mData.mStatus = baseInfo.optInt("status", 0);
                    mData.mUserName = baseInfo.optString("user_name", "");
                    mData.mUserPwd = baseInfo.optString("user_pwd", "");
                    mData.mHeadUrl = baseInfo.optString("header_url", "");
                    mData.mGender = baseInfo.optInt("gender", 0);
                    mData.mAge = baseInfo.optInt("age", 18);
                    mData.mPhone = baseInfo.optString("bindPhone", "");
                    mData.mEmail = baseInfo.optString("email", "");
                    mData.mQQ = baseInfo.optString("qq", "");
                    mData.mWChat = baseInfo.optString("wchat", "");
                    mData.mCreateTime = baseInfo.optString("createTime", "");

                    mData.mIsVIP = json.optInt("isOpenVip", 0);
                    mData.mUserLevel = json.optInt("isOld", 0);
                    mData.mVipExpireDate = json.optString("vipExpireTime", "");
                    // Unlike parserUserInfo, these two values come from the outer object next to
                    // "access_key", not from the "userInfo" object.
                    mData.mVipRemainDate = header.optInt("vip_remaindate", 0);
                    mData.mIsLQJB = header.optInt("canReceiveVipGift", 0);

                    mData.mLQNum = json.optInt("vipGiftAmount", 200);
                    mData.mLastLQTime = json.optString("lastVipGiftReceiveTime", "");
                    mData.mGoldCoin1 = json.optInt("balance", 0);
                    mData.mGoldCoin2 = json.optInt("goldcoin2", 0);

                    mData.mKeyExR1 = json.optString("keyexr1", "");
                    mData.mKeyExR2 = json.optString("keyexr2", "");
                    mData.mKeyExR3 = json.optString("keyexr3", "");
                    mData.mKeyExR4 = json.optString("keyexr4", "");
                    mData.mKeyExR5 = json.optString("keyexr5", "");
                    mData.mKeyExR6 = json.optString("keyexr6", "");
                }
            }

        } catch (Exception e) {
            // A constructor failure happens before the access_key is saved, so malformed input
            // changes no stored state and returns null.
            e.printStackTrace();
        }
        return mData;
    }
}
