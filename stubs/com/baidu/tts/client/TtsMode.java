// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.TtsMode), which no registry serves:
// only the mode the app uses.
package com.baidu.tts.client;

public enum TtsMode {
    /** Online synthesis that falls back to the offline models. */
    MIX
}
