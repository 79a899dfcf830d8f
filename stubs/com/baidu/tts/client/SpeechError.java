// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechError), which no registry serves:
// the error an engine reports to its listener.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
