// Stand-in for the old WeChat SDK's response base class (com.tencent.mm.sdk.modelbase.BaseResp).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 done, -2 cancelled by the user, other values failed. */
    public int errCode;
    public String errStr;

    public abstract int getType();
}
