/*
 * Older flat contact format with one WeChat id, one image name and a QQ list. MKFData reads it
 * only as a fallback.
 */
package code.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class KFParams implements Serializable{
    public  String wx_id;//微信号
    public String wx_img;//wx.jpg
    public ArrayList<String> qq;//QQ号列表
}
