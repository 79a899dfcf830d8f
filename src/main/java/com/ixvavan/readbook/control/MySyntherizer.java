/*
 * Wraps one SpeechSynthesizer. The constructor runs init, which sets the context, listener, app id
 * and keys, applies the extra parameters, and only then calls initTts. The other methods pass
 * straight through to the same engine and return its code. isInited only guards release, so the
 * other calls reach the engine whether init succeeded or not.
 */
package com.ixvavan.readbook.control;

import android.content.Context;
import android.util.Pair;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 封装百度语音合成引擎：按 InitConfig 初始化，之后合成、批量朗读、暂停、继续、停止和释放。
 * 每个方法返回引擎的结果码，0 为成功。
 */
public class MySyntherizer {
    protected SpeechSynthesizer mSpeechSynthesizer;
    protected Context context;
    private boolean isInited = false;

    public MySyntherizer(Context context, InitConfig initConfig) {
        this.context = context;
        init(initConfig);
    }

    /**
     * 注意：只有初始化成功后，其它方法才会成功
     */
    protected boolean init(InitConfig config) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        mSpeechSynthesizer.setAppId(config.getAppId());
        mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey());
        setParams(config.getParams());
        // Everything the engine needs is set before this call, and isInited becomes true only when
        // it returns 0.
        int result = mSpeechSynthesizer.initTts(config.getTtsMode());
        // Any nonzero code is logged and init returns false. The constructor ignores that return
        // value, so the object is still built.
        if (result != 0) {
            Utils.Log("【error】initTts 初始化失败 + errorCode：" + result);
            return false;
        }
        isInited = true;
        Utils.Log("合成引擎初始化成功");
        return true;
    }

    /**
     * 合成但不播放
     */
    public int synthesize(String text) {
        return mSpeechSynthesizer.synthesize(text);
    }

    /**
     * 批量朗读，每项为（文本，utteranceId）
     */
    public int batchSpeak(List<Pair<String, String>> texts) {
        // Each pair becomes one bag, and the list order is kept. Example: [("第一句", "0"), ("第二句",
        // "1")] gives two bags with utterance ids "0" and "1", in that order.
        List<SpeechSynthesizeBag> bags = new ArrayList<SpeechSynthesizeBag>();
        for (Pair<String, String> pair : texts) {
            SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
            bag.setText(pair.first);
            bag.setUtteranceId(pair.second);
            bags.add(bag);
        }
        return mSpeechSynthesizer.batchSpeak(bags);
    }

    /**
     * 切换离线发音人
     */
    public int loadModel(String mode, String modelFilename, String textFilename) {
        int result = mSpeechSynthesizer.loadModel(modelFilename, textFilename);
        Utils.Log("切换离线发音人" + mode + "，结果码：" + result);
        return result;
    }

    public int setStereoVolume(float leftVolume, float rightVolume) {
        return mSpeechSynthesizer.setStereoVolume(leftVolume, rightVolume);
    }

    /**
     * 语速 0-15，下一句起生效
     */
    public int setSpeed(int speed) {
        // The int is sent as its decimal text, so 5 becomes "5"; no range check is made here.
        return mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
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

    public int release() {
        // stop runs on every call, but release runs only once after a successful init. A second
        // call, or a call after a failed init, returns the stop code.
        int result = mSpeechSynthesizer.stop();
        if (isInited) {
            result = mSpeechSynthesizer.release();
            isInited = false;
        }
        return result;
    }

    private void setParams(Map<String, String> params) {
        // A null map is allowed and applies nothing.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }
}
