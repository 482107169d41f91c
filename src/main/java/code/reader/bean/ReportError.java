/*
 * Selectable report option: a title and a selection flag that starts false.
 */
package code.reader.bean;

import java.io.Serializable;

/**
 * 举报错误
 */
public class ReportError  implements Serializable{

    public String title;

    public boolean isSelect=false;

    public ReportError(String title){
        this.title=title;
    }
}
