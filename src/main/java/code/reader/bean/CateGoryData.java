/*
 * Serializable category entry with an id, a name, a parent id, an icon URL and a list of
 * recommended book names.
 */
package code.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CateGoryData implements Serializable{
    public  String id;
    public  String category;//分类名称
    public  ArrayList<String> recommend_book;//推荐书名
    public String logo_url;//图标地址
    public String parent_id;

}
