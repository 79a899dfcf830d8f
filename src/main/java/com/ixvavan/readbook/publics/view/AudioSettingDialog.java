/*
 * Shows a styled dialog listing the given strings and reports the user's choice to an UpdateUi
 * callback. Tapping a row passes its position to updateUI and closes the dialog, the confirm view
 * passes -1, and the back key closes the dialog without a callback. Every closing path goes
 * through DialogUtils.closeAudioSettingDialog.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.DialogAudioSettingAdapter;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

/**
 * 描    述：音频播放设置
 */

public class AudioSettingDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private List<String> datas;//数据内容
    private TextView tvEnter;//提交
    private ListView lvContent;
    private UpdateUi uu;
    public AudioSettingDialog(Context context,List<String> datas,UpdateUi uu) {
        super(context, R.style.MyDialog);
        this.uu=uu;
        mContext=context;
        this.datas=datas;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This dialog is closed only on the first back press, not on key repeats. Every key
        // returns false, so the event is reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
            DialogUtils.closeAudioSettingDialog();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,mContext,R.color.white);
        setContentView(R.layout.dialog_audio_setting);

        // These lookups work only because setContentView has already inflated
        // dialog_audio_setting.
        tvEnter=(TextView) findViewById(R.id.dialog_tv_enter);
        lvContent=(ListView) findViewById(R.id.dialog_lv_content);

        tvEnter.setOnClickListener(this);
        lvContent.setAdapter(new DialogAudioSettingAdapter(datas,mContext));
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With a null callback, a row tap neither reports nor closes the dialog.
                if(uu!=null){
                    uu.updateUI(i);
                    DialogUtils.closeAudioSettingDialog();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // All handling, including closing, runs only when Utils.isNotFastDoubleClick() returns true.
        if(Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                // The value -1 cannot collide with a row position, because row positions start at
                // 0.
                case R.id.dialog_tv_enter:
                    if(uu!=null){
                        uu.updateUI(-1);
                    }
                    break;
            }
            DialogUtils.closeAudioSettingDialog();
        }
    }
}
