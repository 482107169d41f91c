/*
 * Holds one page's text, its index and its start and end positions for listening. It also splits
 * the page text into chunks of at most 60 characters for speech.
 */
package code.reader.bean;

import code.reader.nreader.page.bean.TxtPage;

import java.io.Serializable;
import java.util.ArrayList;

public class TTSListenPageData implements Serializable{
    public int index;//当前页下标

    public int start;//页首位置

    public int end;//页尾位置

    public String pageContent;//当前页内容

    public ArrayList<TTSListenLineData> list;//分割好的内容(最多60字)

    public TxtPage page;

    public TTSListenPageData(TxtPage page,String content,int index,int start,int end){
        this.page=page;
        this.index=index;
        this.pageContent=content;
        this.start=start;
        this.end=end;

        list=new ArrayList<>();

        do {
            String lineData=content;
            if(content.length()>60){
                lineData=content.substring(0,60);
                //在60字内最后一个换行或逗号处断句
                int sfPoint=Math.max(Math.max(lineData.lastIndexOf("\n"),lineData.lastIndexOf(",")),lineData.lastIndexOf("，"));
                // Unlike TTSListenChapt, a break point below index 10 is ignored. For example, a
                // comma at index 5 leaves the full 60-character chunk, so very short pieces are
                // avoided.
                if(sfPoint>=10){
                    lineData=content.substring(0,sfPoint+1);
                }
            }

            content=content.substring(lineData.length());
            // These chunks carry only text, with no offsets. An empty page still produces one
            // empty chunk because the loop body runs before the length check.
            TTSListenLineData tta=new TTSListenLineData(lineData);
            list.add(tta);
        }while (content.length()>0);

    }
}
