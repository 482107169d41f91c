/*
 * Holds one piece of chapter text for speech, with its inclusive start and end offsets in the
 * chapter. Both offsets stay -1 when only content is given. The two flags track progress through
 * the synthesis queue.
 */
package code.reader.bean;

import java.io.Serializable;

/**
 * 听书的一段文字(最多60字)
 */
public class TTSListenLineData implements Serializable {

    public String content;//内容

    public int start = -1;//在章节中的起始位置(含)

    public int end = -1;//在章节中的结束位置(含)

    public boolean isAdd;//已加入合成队列

    public boolean isSpeak;//已朗读/正在朗读

    public TTSListenLineData(String content) {
        this.content = content;
    }

    public TTSListenLineData(String content, int start, int end) {
        this.content = content;
        this.start = start;
        this.end = end;
    }
}
