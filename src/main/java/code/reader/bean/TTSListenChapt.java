/*
 * Splits chapter text into speakable chunks of at most 60 characters. Each chunk records its start
 * and end offsets in the original text, and the offsets of consecutive chunks are contiguous.
 */
package code.reader.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TTSListenChapt implements Serializable {

    public String chaptContent;
    public ArrayList<TTSListenLineData> list;

    public TTSListenChapt(String chaptContent){
        this.chaptContent=chaptContent;
        list=new ArrayList<>();
        int indexStart=0;
        do {
            String lineData="";
            if(chaptContent.length()>60){
                lineData=chaptContent.substring(0,60);
                //在60字内最后一个换行或逗号处断句
                int sfPoint=Math.max(Math.max(lineData.lastIndexOf("\n"),lineData.lastIndexOf(",")),lineData.lastIndexOf("，"));
                if(sfPoint>=0){
                    lineData=chaptContent.substring(0,sfPoint+1);
                }
            }else{
                lineData=chaptContent;
            }
            chaptContent=chaptContent.substring(lineData.length());
            // The end offset is inclusive: start plus length minus one. An empty chapter still
            // produces one empty chunk whose end is start minus one, and a null chapter throws.
            TTSListenLineData tts=new TTSListenLineData(lineData,indexStart,indexStart+lineData.length()-1);
            indexStart=indexStart+lineData.length();
            list.add(tts);
        }while (chaptContent.length()>0);


    }
}
