// Stand-in for the speech SDK's error report (com.baidu.tts.client.SpeechError).
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
