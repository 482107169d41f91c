/*
 * Forwards speech synthesizer callbacks to an Android Handler. Synthesis start and finish,
 * playback start and finish, and errors each become a TTSHandlerData tagged with a type code (10,
 * 12, 13, 15 or 16) plus the utterance id, and errors also carry the SpeechError. The data-arrived
 * and progress callbacks send nothing.
 */
package code.reader.app.tts.listener;

import android.os.Handler;
import android.os.Message;

import code.reader.bean.TTSHandlerData;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class SpeakListener implements SpeechSynthesizerListener{

    private Handler handler;
    public SpeakListener(Handler handler){
        this.handler=handler;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        //合成开始
        this.sendHandlerMsg(new TTSHandlerData(10,utteranceId));
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress, int engineType) {

    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        //合成结束
        this.sendHandlerMsg(new TTSHandlerData(12,utteranceId));
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        //播放开始
        this.sendHandlerMsg(new TTSHandlerData(13,utteranceId));
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {

    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        //播放结束
        this.sendHandlerMsg(new TTSHandlerData(15,utteranceId));
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        //错误
        this.sendHandlerMsg(new TTSHandlerData(16,utteranceId,speechError));
    }

    /**
     * The type code is copied into Message.what so a receiver can switch on it, and the full data
     * goes in obj. With a null handler the event is silently dropped.
     */
    private void sendHandlerMsg(TTSHandlerData obj){
        if(handler!=null){
            Message msg=new Message();
            msg.what=obj.type;
            msg.obj=obj;
            handler.sendMessage(msg);
        }
    }
}
