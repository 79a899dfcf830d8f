/*
 * Bundles everything MySyntherizer.init needs, and has no setters, so nothing can be changed after
 * construction. It holds the credentials, the engine mode, a map of extra parameters that are
 * applied before initTts, and the listener for engine callbacks.
 */
package com.ixvavan.readbook.control;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 合成引擎的初始化参数：应用的 appId/appKey/secretKey、合成模式、合成参数和回调
 */
public class InitConfig {
    private String appId;
    private String appKey;
    private String secretKey;
    private TtsMode ttsMode;
    /**
     * May be null; MySyntherizer.setParams then applies nothing.
     */
    private Map<String, String> params;
    private SpeechSynthesizerListener listener;

    public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode,
                      Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }
}
