/*
 * Serializable payment channel record with ids, name, config, image, recharge type, referer and a
 * payType string. APP_PAY and H5_PAY hold the two payment mode strings.
 */
package code.reader.bean;

import java.io.Serializable;

public class PayChannel implements Serializable {

    //app支付（APP）
    //手机h5支付（MWEB）
    public static final String APP_PAY = "APP";
    public static final String H5_PAY = "MWEB";

    public int channelId;
    public String channelName;
    public String config;
    public String imgPath;
    public String imgName;
    public int platId;
    public int rechargeType;
    public String referer;
    public String payType;

}
