/*
 * Gives the TtsMode that the speech engine is started with, which is online synthesis.
 */
package code.reader.app.tts.util;

import com.baidu.tts.client.TtsMode;

/**
 * 听书引擎的模式：默认在线合成（播放前应用本来就要求联网），不需要离线资源。
 */
public interface IOfflineResourceConst {

    TtsMode DEFAULT_SDK_TTS_MODE = TtsMode.ONLINE;
}
