package code.reader.app.tts.listener;

import android.os.Handler;
import android.os.Message;

import code.reader.bean.TTSHandlerData;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * Forwards Baidu TTS callbacks to the Handler as messages. msg.what equals the TTSHandlerData
 * type, so receivers can switch on it and read details from msg.obj.
 */
public class SpeakListener implements SpeechSynthesizerListener{

    /**
     * May be null, in which case every callback is dropped silently.
     */
    private Handler handler;
    public SpeakListener(Handler handler){
        this.handler=handler;
    }

    @Override
    public void onSynthesizeStart(String s) {
        //合成开始
        this.sendHandlerMsg(new TTSHandlerData(10,s));
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {

    }

    @Override
    public void onSynthesizeFinish(String s) {
        //合成结束
        this.sendHandlerMsg(new TTSHandlerData(12,s));
    }

    @Override
    public void onSpeechStart(String s) {
        //播放开始
        this.sendHandlerMsg(new TTSHandlerData(13,s));
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {
        //播放结束
        this.sendHandlerMsg(new TTSHandlerData(15,s));
    }

    /**
     * Type 16 is the only message sent here that carries a SpeechError.
     */
    @Override
    public void onError(String s, SpeechError speechError) {
        //错误
        this.sendHandlerMsg(new TTSHandlerData(16,s,speechError));
    }

    private void sendHandlerMsg(TTSHandlerData obj){
        // With no handler, no Message is built or sent.
        if(handler!=null){
            Message msg=new Message();
            msg.what=obj.type;
            msg.obj=obj;
            handler.sendMessage(msg);
        }
    }
}
