/*
 * Serializable menu entry with a display name, an icon, a description and a target URL.
 */
package code.reader.bean;

import java.io.Serializable;

public class MenuData implements Serializable{
    public String menuName;//菜单名称
    
    public String menuIcon;//图标

    public String desc;//说明
    
    public String menuUrl;//URL
}
