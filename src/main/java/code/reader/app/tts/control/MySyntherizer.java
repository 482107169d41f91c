/*
 * Wraps the speech engine singleton. The caller configures it once from an InitConfig, then drives
 * playback through speak, pause, resume and stop, which return the engine's own result codes.
 * Progress text is posted to mainHandler. Subclasses can use the protected constructor to create
 * the object without initialising it, then call init later, for example on another thread.
 */
package code.reader.app.tts.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.Map;

/**
 * 包装合成引擎（单例）：初始化、朗读、暂停、继续、停止、释放。
 * 状态文字以 Message(what = 0, obj = String) 发给 mainHandler。
 * 引擎是单例，同一时间只能有一个实例：release() 之后才能新建。
 */
public class MySyntherizer {

    protected Context context;
    protected Handler mainHandler;
    protected SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Runs init at once on the calling thread. The boolean it returns is not kept, so success or
     * failure reaches the caller only through mainHandler messages.
     */
    public MySyntherizer(Context context, InitConfig config, Handler mainHandler) {
        this(context, mainHandler);
        init(config);
    }

    /**
     * Stores only the context and handler; mSpeechSynthesizer stays null until init runs.
     */
    protected MySyntherizer(Context context, Handler mainHandler) {
        this.context = context;
        this.mainHandler = mainHandler;
    }

    /**
     * 初始化引擎，成功返回 true。
     */
    protected boolean init(InitConfig config) {
        sendToUiThread("初始化开始");
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        mSpeechSynthesizer.setAppId(config.getAppId());
        mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        applyParams(config.getParams());
        // Runs after the context, listener, credentials and params have all been set. A non-zero
        // code is reported through mainHandler and init returns false.
        int result = mSpeechSynthesizer.initTts(config.getTtsMode());
        if (result != 0) {
            sendToUiThread("初始化失败，错误码：" + result);
            return false;
        }
        sendToUiThread("初始化成功");
        return true;
    }

    public int speak(String text, String utteranceId) {
        return mSpeechSynthesizer.speak(text, utteranceId);
    }

    public int pause() {
        return mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer.resume();
    }

    public int stop() {
        return mSpeechSynthesizer.stop();
    }

    public void setParams(Map<String, String> params) {
        applyParams(params);
    }

    /**
     * Each entry becomes one setParam call. A null map is skipped, so both init and setParams
     * accept null.
     */
    private void applyParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * The null check makes a second call do nothing. Because the field is cleared, the playback
     * methods have no engine after this, and a new instance is needed.
     */
    public void release() {
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
        }
    }

    protected void sendToUiThread(String message) {
        if (mainHandler == null) {
            return;
        }
        // Message.obtain takes a message from the shared pool instead of allocating a new one each
        // time.
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = message;
        mainHandler.sendMessage(msg);
    }
}
