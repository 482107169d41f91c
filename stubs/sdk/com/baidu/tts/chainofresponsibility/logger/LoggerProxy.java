// Stand-in for the speech SDK's log switch (com.baidu.tts.chainofresponsibility.logger.LoggerProxy): the
// stand-in engine writes no log, so the switch does nothing.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    public static void printable(boolean enable) {
    }
}
