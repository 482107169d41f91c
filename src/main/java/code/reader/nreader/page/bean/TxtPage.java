package code.reader.nreader.page.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One laid-out page of a chapter. position is the page's index in the chapter's page list; lines
 * are the page's text lines in order, the first titleLines of them being the chapter title (only
 * on the first page). A line that ends a paragraph ends with "\n".
 */
public class TxtPage implements Serializable {
    public int position;
    public String title;
    public int titleLines;
    public ArrayList<String> lines = new ArrayList<>();
}
