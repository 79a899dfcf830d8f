// Stand-in for the Baidu TTS SDK (com.baidu.tts.client.SpeechSynthesizer), which no registry
// serves. A speech engine is a host: this one produces no audio. It checks its set-up (ids, the
// offline model files of MIX mode), then "speaks" each queued text on its own thread, one
// character at a time at the pace of PARAM_SPEED, and reports start, progress and finish of every
// utterance to the listener, as the real engine does. Only the members the app calls.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    /** Error codes returned by the calls below (0 is success). */
    public static final int ERROR_NOT_INIT = -1;
    public static final int ERROR_BAD_ARGUMENT = -2;
    public static final int ERROR_NO_AUTH = -3;
    public static final int ERROR_MODEL_FILE = -4;

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private final LinkedList<SpeechSynthesizeBag> queue = new LinkedList<>();
    private SpeechSynthesizerListener listener;
    private Context context;
    private String appId;
    private String appKey;
    private String secretKey;
    private boolean inited;
    private boolean paused;
    /** Bumped by stop(): the utterance being spoken ends without onSpeechFinish. */
    private int generation;
    private Thread worker;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        // Any id is accepted, and initTts checks the credentials only for being non-empty, never
        // against Baidu's service as the SDK does.
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String appKey, String secretKey) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        if (key == null || value == null) {
            return ERROR_BAD_ARGUMENT;
        }
        params.put(key, value);
        return 0;
    }

    public synchronized int initTts(TtsMode mode) {
        if (context == null || listener == null || empty(appId) || empty(appKey) || empty(secretKey)) {
            return ERROR_NO_AUTH;
        }
        if (mode == TtsMode.MIX && !(readable(params.get(PARAM_TTS_TEXT_MODEL_FILE))
                && readable(params.get(PARAM_TTS_SPEECH_MODEL_FILE)))) {
            return ERROR_MODEL_FILE;
        }
        inited = true;
        if (worker == null) {
            worker = new Thread(this::run, "tts-stand-in");
            worker.setDaemon(true);
            worker.start();
        }
        LoggerProxy.d("initTts " + mode);
        return 0;
    }

    public synchronized int loadModel(String modelFile, String textFile) {
        if (!inited) {
            return ERROR_NOT_INIT;
        }
        if (!readable(modelFile) || !readable(textFile)) {
            return ERROR_MODEL_FILE;
        }
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, modelFile);
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textFile);
        return 0;
    }

    /** Synthesizes without playing: only the synthesize callbacks. */
    public int synthesize(String text) {
        if (!inited) {
            return ERROR_NOT_INIT;
        }
        if (empty(text)) {
            return ERROR_BAD_ARGUMENT;
        }
        listener.onSynthesizeStart("0");
        // The audio array is always empty here, while the SDK delivers the synthesized audio bytes
        // through this callback.
        listener.onSynthesizeDataArrived("0", new byte[0], text.length());
        listener.onSynthesizeFinish("0");
        return 0;
    }

    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (!inited) {
            return ERROR_NOT_INIT;
        }
        if (bags == null || bags.isEmpty()) {
            return ERROR_BAD_ARGUMENT;
        }
        queue.addAll(bags);
        notifyAll();
        return 0;
    }

    public synchronized int setStereoVolume(float left, float right) {
        if (left < 0 || left > 1 || right < 0 || right > 1) {
            return ERROR_BAD_ARGUMENT;
        }
        // Only stores the mean of both channels as the vol parameter, and nothing here reads it
        // back. For example, 0.5 and 1.0 give round(0.75 × 15) = 11. The SDK sets the playback
        // volume instead.
        params.put(PARAM_VOLUME, String.valueOf(Math.round((left + right) / 2 * 15)));
        return 0;
    }

    public synchronized int pause() {
        paused = true;
        return 0;
    }

    public synchronized int resume() {
        paused = false;
        notifyAll();
        return 0;
    }

    public synchronized int stop() {
        queue.clear();
        paused = false;
        generation++;
        notifyAll();
        return 0;
    }

    public synchronized int release() {
        stop();
        inited = false;
        worker = null;
        instance = null;
        notifyAll();
        return 0;
    }

    /**
     * Nothing in this loop ever calls listener.onError. Failures show up only as the return codes
     * of the calls above, while the SDK also reports synthesis and playback errors through
     * onError.
     */
    private void run() {
        Thread me = Thread.currentThread();
        while (true) {
            SpeechSynthesizeBag bag;
            int gen;
            synchronized (this) {
                while (worker == me && queue.isEmpty()) {
                    waitQuietly();
                }
                if (worker != me) {
                    return;
                }
                bag = queue.removeFirst();
                gen = generation;
            }
            String id = bag.getUtteranceId();
            String text = bag.getText() == null ? "" : bag.getText();
            listener.onSynthesizeStart(id);
            listener.onSynthesizeDataArrived(id, new byte[0], text.length());
            listener.onSynthesizeFinish(id);
            synchronized (this) {
                // Under the lock, so no utterance starts once stop() has returned.
                if (worker != me || generation != gen) {
                    continue;
                }
                listener.onSpeechStart(id);
            }
            boolean spoken = true;
            for (int i = 1; i <= text.length() && spoken; i++) {
                spoken = waitOneChar(gen, me);
                if (spoken) {
                    listener.onSpeechProgressChanged(id, i);
                }
            }
            if (spoken) {
                listener.onSpeechFinish(id);
            }
        }
    }

    /** Waits the time one character takes at the current speed; false once stopped. */
    private synchronized boolean waitOneChar(int gen, Thread me) {
        // The pace is fixed at 4 × (16 − speed) ms per character, so the default speed of 5 gives
        // 44 ms. The SDK's pace follows the length of the real audio.
        long end = System.currentTimeMillis() + 4L * (16 - speed());
        while (worker == me && generation == gen) {
            long left = end - System.currentTimeMillis();
            if (!paused && left <= 0) {
                return true;
            }
            try {
                wait(paused ? 0 : left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private int speed() {
        try {
            return Math.max(0, Math.min(15, Integer.parseInt(params.get(PARAM_SPEED))));
        } catch (Exception e) {
            return 5;
        }
    }

    private void waitQuietly() {
        try {
            wait();
        } catch (InterruptedException ignored) {
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean readable(String path) {
        return path != null && new File(path).canRead();
    }
}
