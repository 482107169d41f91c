/*
 * Serializable configuration of one display module: style, title, level, config ids, sort order,
 * item count, action type and channel link id, all stored as strings.
 */
package code.reader.bean;

import java.io.Serializable;

public class ModuleInfo implements Serializable {

    //模块id
    public String styleId;
    //标题
    public String title;
    //级别
    public String level;
    //对应配置(二级)
    public String freqId;
    //对应自身key值(一级)
    public String freqKey;
    //排序
    public String sort;
    //显示个数
    public String size;
    //服务器动作
    public String type;

    //频道编号linkId
    public String linkId;

    @Override
    public String toString() {
        // Leaves out size and prints the other fields in a different order from their
        // declarations.
        return "ModuleInfo{" +
                "title='" + title + '\'' +
                ", linkId='" + linkId + '\'' +
                ", type='" + type + '\'' +
                ", styleId='" + styleId + '\'' +
                ", level='" + level + '\'' +
                ", freqId='" + freqId + '\'' +
                ", sort='" + sort + '\'' +
                ", freqKey='" + freqKey + '\'' +
                '}';
    }
}
