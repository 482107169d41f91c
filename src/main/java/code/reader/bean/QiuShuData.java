/*
 * Plain holder for a form string, a QQ list and a link.
 */
package code.reader.bean;

import java.util.ArrayList;

public class QiuShuData {
    public String form;
    public ArrayList<String> QQ;//QQ号列表
    public String link;//第三方地址
}
