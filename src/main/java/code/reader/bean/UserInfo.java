/*
 * Serializable record of one user's account, profile, VIP, coin and timestamp data, held in public
 * mutable fields with no logic besides toString. Every String field starts as an empty string
 * rather than null, and most int fields start at 0. That lets readers use or concatenate a fresh
 * instance without null checks. Only mAge (18) and mLQNum (200) have non-zero defaults, so an
 * instance that was never filled in still reports those values.
 */
package code.reader.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Fixed stream id, so instances serialized earlier still deserialize after fields are added,
     * as long as the changes stay compatible.
     */
    private static final long serialVersionUID = -504481104002835736L;
    /**
     * Empty string, not null, marks an unset id; callers that test for a missing user must compare
     * against the empty string.
     */
    public String mUserId       = "";
    public int    mStatus       = 0;
    public String mUserName     = "";
    public String mUserPwd      = "";
    public String mHeadUrl      = "";
    public int    mGender       = 0;
    public int    mAge          = 18;
    public int    mUserLevel    = 0;
    public String mPhone        = "";
    public String mEmail        = "";
    public String mQQ           = "";
    public String mWChat        = "";
    public int    mIsVIP        = 0;
    public String mVipExpireDate= "";
    public int    mVipRemainDate= 0;
    public int    mGoldCoin1    = 0;
    public int    mGoldCoin2    = 0;
    public int    mIsLQJB       = 0;
    public String mLastLQTime   = "";
    public int    mLQNum        = 200;

    public String mCreateTime   = "";
    public String mAddTime      = "";
    public String mUpdateTime   = "";

    public String mKeyExR1      = "";
    public String mKeyExR2      = "";
    public String mKeyExR3      = "";
    public String mKeyExR4      = "";
    public String mKeyExR5      = "";
    public String mKeyExR6      = "";
    /**
     * Prints every field in declared order, with string values in single quotes and int values
     * bare, mUserPwd included; empty strings show as ''.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "mUserId='" + mUserId + '\'' +
                ", mStatus=" + mStatus +
                ", mUserName='" + mUserName + '\'' +
                ", mUserPwd='" + mUserPwd + '\'' +
                ", mHeadUrl='" + mHeadUrl + '\'' +
                ", mGender=" + mGender +
                ", mAge=" + mAge +
                ", mUserLevel=" + mUserLevel +
                ", mPhone='" + mPhone + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mQQ='" + mQQ + '\'' +
                ", mWChat='" + mWChat + '\'' +
                ", mIsVIP=" + mIsVIP +
                ", mVipExpireDate='" + mVipExpireDate + '\'' +
                ", mVipRemainDate=" + mVipRemainDate +
                ", mGoldCoin1=" + mGoldCoin1 +
                ", mGoldCoin2=" + mGoldCoin2 +
                ", mIsLQJB=" + mIsLQJB +
                ", mLastLQTime='" + mLastLQTime + '\'' +
                ", mLQNum=" + mLQNum +
                ", mCreateTime='" + mCreateTime + '\'' +
                ", mAddTime='" + mAddTime + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mKeyExR1='" + mKeyExR1 + '\'' +
                ", mKeyExR2='" + mKeyExR2 + '\'' +
                ", mKeyExR3='" + mKeyExR3 + '\'' +
                ", mKeyExR4='" + mKeyExR4 + '\'' +
                ", mKeyExR5='" + mKeyExR5 + '\'' +
                ", mKeyExR6='" + mKeyExR6 + '\'' +
                '}';
    }
}
