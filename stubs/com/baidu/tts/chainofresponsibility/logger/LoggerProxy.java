// Stand-in for the Baidu TTS SDK (com.baidu.tts.chainofresponsibility.logger.LoggerProxy), which
// no registry serves: switches the engine's log output.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
    private static volatile boolean printable;

    public static void printable(boolean on) {
        printable = on;
    }

    static void log(String msg) {
        if (printable) {
            System.out.println("[tts] " + msg);
        }
    }

    /** For the stand-in engine in another package. */
    public static void d(String msg) {
        log(msg);
    }
}
