/*
 * Payload carried through the speech Handler: an event type code, the utterance id and, for
 * errors, the SpeechError. Neither constructor sets engineType or progress.
 */
package code.reader.bean;

import com.baidu.tts.client.SpeechError;

import java.io.Serializable;

public class TTSHandlerData implements Serializable{

    public int type;
    public String ttsID;//每一tts会话的标示
    public SpeechError speechError;

    public int engineType;//引擎类型
    public int progress;

    public TTSHandlerData(int type,String ttsID){
        this.type=type;
        this.ttsID=ttsID;
    }

    public TTSHandlerData(int type, String ttsID, SpeechError speechError){
        this.type=type;
        this.ttsID=ttsID;
        this.speechError=speechError;
    }
}
