/*
 * Reads a reader page aloud through the Baidu TTS SDK and highlights each sentence in the
 * TxtReaderView as it is spoken. initialTts must run first: it builds the speaker, volume, speed,
 * pitch and offline-model parameters, runs AutoCheck for logged diagnostics, and creates the
 * synthesizer with this object as its listener. speak(IPage) splits the page into sentences and
 * queues them as one batch. onSpeechStart highlights the matching character pair, and
 * onSpeechProgressChanged records how far the current sentence got, which speakResume uses to
 * rebuild the queue from there. When the last utterance finishes, a Handler passes the event to
 * the OnSpeechFinish listener.
 */
package com.ixvavan.readbook.publics.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.ixvavan.readbook.control.InitConfig;
import com.ixvavan.readbook.control.MySyntherizer;
import com.ixvavan.readbook.interfaces.OnSpeechFinish;
import com.ixvavan.readbook.txtreader.bean.TxtChar;
import com.ixvavan.readbook.txtreader.interfaces.IPage;
import com.ixvavan.readbook.txtreader.main.TxtReaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduSpeech implements SpeechSynthesizerListener {

    private Context mContext;
    private TxtReaderView txtReaderView;
    private int maxTtxtSize=50;
    /**
     * Must be set before the last sentence finishes, since the handler calls it without a null
     * check.
     */
    OnSpeechFinish listener;
    protected String appId = "YOUR_APP_ID";

    protected String appKey = "YOUR_APP_KEY";

    protected String secretKey = "YOUR_SECRET_KEY";

    /**
     * Mixed online/offline synthesis, matched by the MIX_MODE_DEFAULT parameter in getParams.
     */
    protected TtsMode ttsMode = TtsMode.MIX;

    protected String offlineVoice = "M";

    protected MySyntherizer synthesizer;

    private List<String> speakStrs;

    private List<TxtChar> txtChars;

    /**
     * Bound to the Looper of the thread that constructs this object, so the finish callback runs
     * there rather than on the SDK's thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            listener.onSpeechFinish();
            lastIndex="";
        }
    };


    public BaiduSpeech(Context context,TxtReaderView txtReaderView){
        mContext=context;
        this.txtReaderView=txtReaderView;
    }

    public void initialTts() {
        LoggerProxy.printable(true);
        Map<String, String> params = getParams();
        // appId appKey secretKey 网站上您申请的应用获取。
        InitConfig initConfig = new InitConfig(appId, appKey, secretKey, ttsMode, params, this);
        // Message code 100 carries the AutoCheck itself; its debug text is read under its lock and
        // logged.
        AutoCheck.getInstance(mContext.getApplicationContext()).check(initConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        Utils.Log(message);
                    }
                }
            }
        });
        // Every method below except release uses synthesizer without a null check, so initialTts
        // must run before them.
        synthesizer = new MySyntherizer(mContext, initConfig);

    }

    /**
     * 合成的参数，可以初始化时填写，也可以在合成前设置。
     *
     * @return
     */
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // 以下参数均为选填
         params.put(SpeechSynthesizer.PARAM_SPEAKER, "1"); // 设置在线发声音人： 0 普通女声（默认） 1 普通男声 2 特别男声 3 情感男声<度逍遥> 4 情感儿童声<度丫丫>
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9"); // 设置合成的音量，0-15 ，默认 5
        params.put(SpeechSynthesizer.PARAM_SPEED, "5"); // 设置合成的语速，0-15 ，默认 5
        params.put(SpeechSynthesizer.PARAM_PITCH, "5"); // 设置合成的语调，0-15 ，默认 5

         params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT); // 离在线模式

        // If copying the assets fails, this is null and the next line throws.
        OfflineResource offlineResource = createOfflineResource(offlineVoice);
        // 声学模型文件路径 (离线引擎使用), 请确认下面两个文件存在
        params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
        params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
        return params;
    }

    protected OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(mContext, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
            Utils.Log("【error】:copy files from assets failed." + e.getMessage());
        }
        return offlineResource;
    }



    /**
     * 按句号把当前页文字分段，记录每段首尾字符后批量朗读
     *
     * @param page
     */
    public void speak(IPage page) {
        // Segments end at each '。' or at the page's last char. For segment n, txtChars[2n] is its
        // first non-space char, txtChars[2n+1] is its last char, and n is its utterance id;
        // onSpeechStart relies on this pairing. Example: chars 甲乙。丙 give id 0 "甲乙。" with txtChars
        // 甲,。 and id 1 "丙" with txtChars 丙,丙. A last segment of spaces only (the page ends after
        // a '。' with the next paragraph's indent) takes its last char as both first and last.
        paragraphIndex=0;
        paragraphCharIndex=0;
        saveCharIndex=0;
        page.getLines();
        // Only the first char of each TxtChar's Char array is tested below.
        List<TxtChar> tc= page.getChar();
        maps = new ArrayList<>();
        maxPage=0;
        speakStrs= new ArrayList<>();
       txtChars= new ArrayList<>();
        currentPage=0;
        boolean initChar=true;
        String tempStr="";
        int num=0;
        for (int i=0;i<tc.size();i++){
            String s=  new String(tc.get(i).Char);
            tempStr +=s;
            //去除段落开始的空格
            if (initChar && s.charAt(0)!=' '){
                txtChars.add(tc.get(i));
                initChar=false;
            }
            if (s.charAt(0)=='。'){
                //获取段落最后一个字符
                txtChars.add(tc.get(i));
                initChar=true;
                // num grows only at a '。', so the final segment without one keeps the current num
                // as its id.
                maps.add(new Pair<String, String>(tempStr, "" + num));
                speakStrs.add(tempStr);
                tempStr="";
                num++;
            }else if (i==tc.size()-1){
                if (initChar){
                    txtChars.add(tc.get(i));
                }
                txtChars.add(tc.get(i));
                initChar=true;
                maps.add(new Pair<String, String>(tempStr, "" + num));
                speakStrs.add(tempStr);
                tempStr="";
            }
        }
        this.maxPage=maps.size();
        currentPage=0;
        // A page with no chars leaves maps empty, and batchSpeak then throws when it reads the
        // last element.
        batchSpeak(maps);
    }


    /**
     * Restarts from the sentence in progress. It drops the paragraphIndex sentences before it
     * along with their two txtChars each, then renumbers from 0 so ids still index txtChars. The
     * first remaining sentence is cut at paragraphCharIndex, the chars already spoken of it:
     * "今天很好。" with progress 2 gives "很好。", and with progress 5 nothing is left of it.
     */
    public void speakResume(){
        // tempmaps aliases the old list, so removals change it directly; maps is then replaced
        // with a renumbered copy.
        List <Pair<String, String>> tempmaps=maps;
        // 去掉已朗读的段落及其首尾字符
        for (int i=0;i<paragraphIndex;i++){
            tempmaps.remove(0);
            txtChars.remove(0);
            txtChars.remove(0);
        }
        maps = new ArrayList<>();
        for (int i=0;i<tempmaps.size();i++){
            if (i==0){
                String str= tempmaps.get(0).first;
                str=str.substring(paragraphCharIndex);
                maps.add(new Pair<String, String>(str,""+i));
            }else {
                maps.add(new Pair<String, String>(tempmaps.get(i).first, "" + i));
            }
        }
        this.maxPage=maps.size();
        currentPage=0;
        batchSpeak(maps);
    }

    public void speak(){
        speakResume();
    }

    /**
     * 合成但是不播放
     *
     * @param text 小于1024 GBK字节，即512个汉字或者字母数字
     */
    private void synthesize(String text) {
        int result = synthesizer.synthesize(text); // 此处合成不会播放
        checkResult(result, "synthesize");
    }


    /**
     * @param texts 小于1024 GBK字节，即512个汉字或者字母数字
     */
    private void batchSpeak(List<Pair<String, String>> texts) {
        // Remembers the id of the final sentence; the handler clears it after the finish event.
        lastIndex=texts.get(texts.size()-1).second;
        Utils.Log("text"+texts.size());
        int result = synthesizer.batchSpeak(texts);
        checkResult(result, "batchSpeak");
    }

    public void loadModel(String mode) {
        offlineVoice = mode;
        OfflineResource offlineResource = createOfflineResource(offlineVoice);
        // 声学模型文件路径 (离线引擎使用), 请确认下面两个文件存在
        int result = synthesizer.loadModel(mode,offlineResource.getModelFilename(), offlineResource.getTextFilename());
        checkResult(result, "loadModel");
    }

    private void checkResult(int result, String method) {

    }


    public void setVoice(float voiceNum){
        // The same volume goes to both the left and right channels.
        int result = synthesizer.setStereoVolume(voiceNum,voiceNum);
        checkResult(result,"setVoice");
    }

    public void setSpeed(int speedValue){
        int result = synthesizer.setSpeed(speedValue);
        checkResult(result,"setVoice");
    }

    public boolean isPause=false;
    /**
     * 暂停播放。仅调用speak后生效
     */
    public void pause() {
        // Set before the engine call whatever it returns; callers can read it to tell pause from
        // play.
        isPause=true;
        int result = synthesizer.pause();
        checkResult(result, "pause");
    }

    /**
     * 继续播放。仅调用speak后生效，调用pause生效
     */
    public void resume() {
        isPause=false;
        int result = synthesizer.resume();
        checkResult(result, "resume");
    }

    /*
     * 停止合成引擎。即停止播放，合成，清空内部合成队列。
     */
    public void stop() {
        int result = synthesizer.stop();
        checkResult(result, "stop");
    }


    /**
     * 释放资源
     */
    public void release() {
        if (synthesizer != null) {
            synthesizer.release();
        }
    }

    public void setOnspeechFinish(OnSpeechFinish listener){
        this.listener=listener;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {

    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {

    }


    @Override
    public void onSynthesizeFinish(String utteranceId) {

    }

    private int paragraphIndex;
    private int paragraphCharIndex;
    private int saveCharIndex;
    @Override
    public void onSpeechStart(String utteranceId) {
        Utils.Log("onSpeechStart");
        // The id is the sentence's position in the current batch, as built by speak or
        // speakResume.
        paragraphIndex= Integer.parseInt(utteranceId);
        // Nothing of the new sentence is spoken yet, so a resume before its first progress keeps
        // it whole.
        paragraphCharIndex=0;
        // Each sentence owns two entries, so sentence 2 uses txtChars 4 and 5.
        TxtChar txtCharStart=txtChars.get(paragraphIndex*2);
        TxtChar txtCharEnd=txtChars.get(paragraphIndex*2+1);
        txtReaderView.checkTextBg(txtCharStart,txtCharEnd);
        txtReaderView.postInvalidate();
    }


    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        // Kept as the offset speakResume cuts the current sentence at; saveCharIndex only counts
        // callbacks and is reset by speak.
        paragraphCharIndex=progress;
        saveCharIndex++;
    }

    private List<Pair<String, String>> maps;
    private int maxPage=0;
    private int currentPage=0;
    private String lastIndex="";

    @Override
    public void onSpeechFinish(String utteranceId) {
        Utils.Log("onSpeechFinish = "+utteranceId+"="+maps.size());
        int index=Integer.parseInt(utteranceId);
        // With three queued sentences, only id "2" posts the finish; earlier ids do nothing here.
        if(index >= maps.size() - 1){
            mHandler.sendEmptyMessage(0);

        }
    }


    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // Errors are only logged; no finish message is posted, so the listener is not notified.
        Utils.Log("错误发生：" + speechError.description + "，错误编码：" + speechError.code);
    }
}
