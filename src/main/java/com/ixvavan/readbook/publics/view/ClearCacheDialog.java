/*
 * Asks the user to confirm clearing the cache. Tapping clear sends 0 to the UpdateUi callback, if
 * one was given. Any click that passes the double-click guard, including cancel, closes the dialog
 * through DialogUtils.closeClearCacheDialog, and so does the back key.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;

public class ClearCacheDialog extends Dialog implements View.OnClickListener{

    private UpdateUi uu;
    private TextView tvClear;
    private TextView tvCancel;
    private Context context;

    public ClearCacheDialog(Context context, UpdateUi uu) {
        super(context,R.style.MyDialog);
        this.uu = uu;
        this.context = context;
    }

    /**
     * Closes on the first back press, ignoring repeats, and returns false either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的刚好是后退键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            //关掉dialog
            DialogUtils.closeClearCacheDialog();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, context, R.color.white);
        setContentView(R.layout.dialog_clear_cache);
        tvClear = (TextView) findViewById(R.id.dialog_clearCache_tv_clear);
        tvCancel = (TextView) findViewById(R.id.dialog_clearCache_tv_cancel);
        tvCancel.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * Cancel has no case of its own; it reaches the shared close call after the switch.
     */
    public void onClick(View view) {
        if (Utils.isNotFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.dialog_clearCache_tv_clear:// 删除缓存
                    if(uu!=null) {
                        uu.updateUI(0);
                    }
                    break;
            }
            // Runs for every accepted click, so after clear the dialog closes once the callback
            // has returned.
            DialogUtils.closeClearCacheDialog();
        }
    }
}
