/*
 * Serializable module header: title, more-link title and URL, a resources string, a source id and
 * a record id.
 */
package code.reader.bean;

import java.io.Serializable;

public class ModuleData implements Serializable{
    public String title;
    public String moreTitle;
    public String resources;//"15,10"
    public String moreUrl;//返回更多时候调用的接口
    public String sourceId;//分类ID
    public String aaaid;//数据库ID
}
