/*
 * Checks a speech-synthesis InitConfig on a worker thread and reports back through the given
 * Handler with a message whose what is 100 and whose obj is this checker. The worker fills an
 * ordered result map through put, and put also raises the shared error flag. obtainDebugMessage
 * and hasError read that state afterwards. All access to results and hasError is synchronized on
 * the instance, so a reader waits while a check is running. One instance is kept, and it is
 * replaced whenever a different Context object is passed to getInstance.
 */
package com.ixvavan.readbook.publics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.ixvavan.readbook.control.InitConfig;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 检查语音合成的配置：应用参数、回调、网络权限和离线模型文件。检查在后台线程进行，
 * 完成后向 Handler 发送 what 为 100、obj 为本对象的消息，结果由 obtainDebugMessage 取得。
 */
public class AutoCheck {
    /**
     * Cached instance. It is rebuilt when getInstance receives a Context that is not the same
     * object, compared by reference.
     */
    private static AutoCheck instance;

    private Context context;
    /**
     * Insertion order is kept, so the report lists items in the order they were checked. A
     * repeated name overwrites its value but keeps its first position.
     */
    private final Map<String, String> results = new LinkedHashMap<String, String>();
    private boolean hasError;

    private AutoCheck(Context context) {
        this.context = context;
    }

    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new AutoCheck(context);
        }
        return instance;
    }

    public void check(final InitConfig initConfig, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map is cleared and refilled under the instance lock, so obtainDebugMessage
                // never sees a half-reset result from this run.
                synchronized (AutoCheck.this) {
                    results.clear();
                    hasError = false;
                    checkText("appId", initConfig.getAppId());
                    checkText("appKey", initConfig.getAppKey());
                    checkText("secretKey", initConfig.getSecretKey());
                    put("回调", initConfig.getListener() != null ? null : "未设置 SpeechSynthesizerListener");
                    put("网络权限", context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET)
                            == PackageManager.PERMISSION_GRANTED ? null : "缺少 INTERNET 权限");
                    // Model files are checked only in MIX mode. In any other mode the report has
                    // no model entries.
                    if (initConfig.getTtsMode() == TtsMode.MIX) {
                        Map<String, String> params = initConfig.getParams();
                        checkFile("离线文本模型", params == null ? null : params.get(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE));
                        checkFile("离线声学模型", params == null ? null : params.get(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE));
                    }
                }
                // The message is sent after the lock is released, so the handler can call
                // obtainDebugMessage without waiting on this thread.
                Message msg = handler.obtainMessage(100, AutoCheck.this);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 检查结果，每项一行；有错误时以"【错误】"开头
     */
    public synchronized String obtainDebugMessage() {
        // Entries keep their check order. A passing item prints its name followed by 正常, and a
        // failing one prints its error text.
        StringBuilder sb = new StringBuilder(hasError ? "【错误】语音合成配置有误：\n" : "语音合成配置检查通过：\n");
        for (Map.Entry<String, String> e : results.entrySet()) {
            sb.append(e.getKey()).append("：").append(e.getValue()).append("\n");
        }
        return sb.toString();
    }

    public synchronized boolean hasError() {
        return hasError;
    }

    private void checkText(String name, String value) {
        // Text made only of spaces counts as missing, so " " is reported as 未填写.
        put(name, value == null || value.trim().isEmpty() ? "未填写" : null);
    }

    private void checkFile(String name, String path) {
        if (path == null) {
            put(name, "未设置文件路径");
        } else if (!new File(path).canRead()) {
            put(name, "文件不存在或不可读：" + path);
        } else {
            put(name, null);
        }
    }

    /**
     * A null error is stored as 正常. hasError is set only here and reset only at the start of a
     * check, so one failure marks the whole run.
     */
    private void put(String name, String error) {
        if (error != null) {
            hasError = true;
        }
        results.put(name, error == null ? "正常" : error);
    }
}
