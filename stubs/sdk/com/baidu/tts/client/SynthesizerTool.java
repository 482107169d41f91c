// Stand-in for the speech SDK's engine info helper (com.baidu.tts.client.SynthesizerTool).
package com.baidu.tts.client;

public class SynthesizerTool {
    public static String getEngineInfo() {
        return "stand-in speech engine";
    }
}
