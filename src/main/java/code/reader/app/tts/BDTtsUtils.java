/*
 * Wraps a Baidu speech synthesizer as a lazily created singleton that reads book pages aloud. init
 * loads credentials from Auth and builds an InitConfig from the stored speaker and speed
 * preferences, adding offline model files when the SDK mode is not online. It then creates a
 * NonBlockSyntherizer that posts to this class's own handler, while SpeakListener posts to the
 * handler the caller passes in. speak, pause, resume and stop forward to that synthesizer, and
 * remove stops and releases it. getListRead turns a list of pages into text segments with offsets
 * for listening.
 */
package code.reader.app.tts;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import code.reader.app.ShareHelper;
import code.reader.app.tts.control.InitConfig;
import code.reader.app.tts.control.MySyntherizer;
import code.reader.app.tts.control.NonBlockSyntherizer;
import code.reader.app.tts.listener.SpeakListener;
import code.reader.app.tts.util.Auth;
import code.reader.app.tts.util.IOfflineResourceConst;
import code.reader.app.tts.util.OfflineResource;
import code.reader.bean.TTSListenPageData;
import code.reader.common.base.TApplication;
import code.reader.nreader.page.bean.TxtPage;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.SynthesizerTool;
import com.baidu.tts.client.TtsMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BDTtsUtils {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BDTtsUtils bDTtsUtils ;
    private String appId;
    private MySyntherizer synthesizer;
    private Handler mainHandler;
    private String appKey;
    private String secretKey;
    private String sn;
    private TtsMode ttsMode = IOfflineResourceConst.DEFAULT_SDK_TTS_MODE;
    /**
     * Computed once from ttsMode when the object is built; it decides whether offline model files
     * go into the parameters and whether init logs engine info.
     */
    private boolean isOnlineSDK = TtsMode.ONLINE.equals(ttsMode); // 判断为在线SDK
    private String offlineVoice = "M";
    /**
     * remove sets this back to the same starting value.
     */
    public int playStatus = 17;
    private boolean isInitSuccess = false;
    public static BDTtsUtils getInstance() {
        if(bDTtsUtils == null){
            bDTtsUtils = new BDTtsUtils();
        }
        return bDTtsUtils;
    }


    private BDTtsUtils(){
        // A Handler built without a Looper binds to the looper of the thread that runs getInstance
        // first; it passes every message to handle.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                BDTtsUtils.this.handle(msg);
            }

        };

    }



    /**
     * The first Auth call is the credential check: if it throws, a toast is shown and the method
     * returns, so isInitSuccess stays false and no synthesizer is created. The handler argument
     * only reaches SpeakListener; the synthesizer reports to the internal mainHandler field.
     */
    public void init(Handler mainHandler){
        try {
            Auth.getInstance(TApplication.instance);
        } catch (Auth.AuthCheckException e) {
            Toast.makeText(TApplication.instance,"听书初始化失败请重试",Toast.LENGTH_SHORT).show();
            return;
        }

        appId = Auth.getInstance(TApplication.instance).getAppId();
        appKey = Auth.getInstance(TApplication.instance).getAppKey();
        secretKey = Auth.getInstance(TApplication.instance).getSecretKey();
        sn = Auth.getInstance(TApplication.instance).getSn();
        initialTts(mainHandler);
        // Engine info is logged only when the SDK is not online-only.
        if (!isOnlineSDK) {
            // 判断为离线SDK
            Log.i("SynthActivity", "so version:" + SynthesizerTool.getEngineInfo());
        }
        isInitSuccess=true;
    }

    public boolean isIsInitSuccess() {
        return isInitSuccess;
    }

    private void initialTts(Handler mainHandler) {
        LoggerProxy.printable(true);

        SpeakListener speakListener = new SpeakListener(mainHandler);
        InitConfig initConfig = getInitConfig(speakListener);
        synthesizer = new NonBlockSyntherizer(TApplication.instance, initConfig, this.mainHandler);
    }

    /**
     * A null sn selects the InitConfig constructor that takes no sn.
     */
    private InitConfig getInitConfig(SpeechSynthesizerListener listen) {
        Map<String, String> params = getParams();
        InitConfig initConfig;
        if (sn == null) {
            initConfig = new InitConfig(appId, appKey, secretKey, ttsMode, params, listen);
        } else {
            initConfig = new InitConfig(appId, appKey, secretKey, sn, ttsMode, params, listen);
        }
        return initConfig;
    }

    /**
     * Reads the speaker and speed preferences again on every call, so setSpeed and setSpeaker send
     * a full parameter set with one value replaced. Volume and pitch are fixed values.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();

        params.put(SpeechSynthesizer.PARAM_SPEAKER, getSpeakerFromIndex(ShareHelper.getListenSpeaker()));

        params.put(SpeechSynthesizer.PARAM_VOLUME, "15");
        params.put(SpeechSynthesizer.PARAM_SPEED, getSpeedFromIndex(ShareHelper.getListenSpeed()));
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");


        // 离线资源文件
        if (!isOnlineSDK) {
            OfflineResource offlineResource = createOfflineResource(offlineVoice);
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
        }


        return params;
    }

    /**
     * Returns null when loading the resource throws IOException; the stack trace is only printed.
     */
    private OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(TApplication.instance, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    /**
     * Expects init to have created the synthesizer. A nonzero return code is logged with the
     * method name.
     */
    public void speak(String text,String utteranceId) {
        int result = synthesizer.speak(text,utteranceId);
        checkResult(result, "speak");
    }

    public void pause() {
        if(this.synthesizer!=null){
            this.synthesizer.pause();
        }
    }

    /**
     * Like speak, this expects init to have created the synthesizer.
     */
    public void resume() {
        int result = this.synthesizer.resume();
        checkResult(result, "resume");
    }

    public void stop() {
        if(this.synthesizer!=null){
            this.synthesizer.stop();
        }

    }

    /**
     * Zero means success; other codes are only logged, never thrown.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            Log.e("TAG", "error code :" + result + " method:" + method);
        }
    }


    /**
     * Does nothing if init never created a synthesizer; otherwise it stops, releases, and clears
     * the init flag and playStatus.
     */
    public void remove() {
        if(this.synthesizer!=null){
            this.synthesizer.stop();
            this.synthesizer.release();
            isInitSuccess=false;
            playStatus = 17;
        }
    }


    /**
     * Only message code 0 is handled, and its obj must be a String.
     */
    private void handle(Message msg) {
        switch (msg.what) {
            case 0:
                Log.e("tag", (String) msg.obj);
                break;
        }
    }

    /**
     * The new index is applied to the live synthesizer only; this method does not write it to
     * ShareHelper.
     */
    public void setSpeed(int speed) {
        Map<String, String> params = getParams();
        params.put(SpeechSynthesizer.PARAM_SPEED, getSpeedFromIndex(speed));
        if(this.synthesizer!=null){
            this.synthesizer.setParams(params);
        }
    }

    public void setSpeaker(int speaker) {
        Map<String, String> params = getParams();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, getSpeakerFromIndex(speaker));
        if(this.synthesizer!=null){
            this.synthesizer.setParams(params);
        }
    }


    /**
     * startIndex is the combined length of all earlier pages' text, but endIndex is the last index
     * inside this page's own text, or 0 when that text is empty. Example: pages with texts "abc"
     * and "de" give (start 0, end 2) and (start 3, end 1).
     */
    public ArrayList<TTSListenPageData> getListRead(List<TxtPage> curPageList){
        ArrayList<TTSListenPageData> dataList = new ArrayList<>();
        String pageStr = "";
        for (int i = 0; i < curPageList.size(); i++) {
            TxtPage page = curPageList.get(i);
            int startIndex = pageStr.length();
            String lineStr = "";
            for (int j = 0; j < page.lines.size(); j++) {
                // A page's lines are joined with no separator.
                lineStr += page.lines.get(j);
            }
            int endIndex = 0;
            if(!TextUtils.isEmpty(lineStr)){
                endIndex = lineStr.length()-1;
            }
            TTSListenPageData pageData = new TTSListenPageData(page,lineStr,page.position,startIndex,endIndex);
            dataList.add(pageData);
            pageStr+= lineStr;

        }

        return dataList;

    }


    /**
     * Maps the UI index to an engine speaker value: 1→"1", 2→"3", 3→"0", 4→"4"; any other index,
     * including 0, falls back to "1".
     */
    public String getSpeakerFromIndex(int speaker) {
        String speakerStr = "1";
        switch (speaker){
            case 1:
                speakerStr = "1";
                break;
            case 2:
                speakerStr = "3";
                break;
            case 3:
                speakerStr = "0";
                break;
            case 4:
                speakerStr = "4";
                break;
        }
        return speakerStr;
    }

    /**
     * Indices 1 to 9 map to the same digit; any other value, such as 0 or 10, gives the default
     * "5".
     */
    public String getSpeedFromIndex(int speed) {
        String speedStr = "5";
        switch (speed){
            case 1:
                speedStr = "1";
                break;
            case 2:
                speedStr = "2";
                break;
            case 3:
                speedStr = "3";
                break;
            case 4:
                speedStr = "4";
                break;
            case 5:
                speedStr = "5";
                break;
            case 6:
                speedStr = "6";
                break;
            case 7:
                speedStr = "7";
                break;
            case 8:
                speedStr = "8";
                break;
            case 9:
                speedStr = "9";
                break;
        }
        return speedStr;
    }
}
