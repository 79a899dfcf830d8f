/*
 * Screen for writing a message: LeaveMsgPresenter reads its details from the launching intent and
 * supplies the name shown as the title. postMsg, reached from onRightClick, sends the trimmed text
 * through the presenter, and onSuccess returns RESULT_OK and closes the screen.
 */
package com.ixvavan.readbook.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.presenter.LeaveMsgPresenter;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.view.LeaveMsgView;

public class LeaveMsgActivity extends BaseActivity implements LeaveMsgView, View.OnClickListener {
    private CurrencyTitleBarLayout ctbl;
    private EditText etInput;
    private LeaveMsgPresenter leaveMsgPresenter;

    private InputMethodManager inputMethodManager;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_leave_msg;
    }

    @Override
    protected void initView() {
        ctbl = (CurrencyTitleBarLayout) findViewById(R.id.nav_layout);
        // Title width is capped at 2.5/4.5 of the screen, about 56%; on a 1080 px wide screen that
        // is 600 px, and longer names end in an ellipsis.
        ctbl.getTitleTV().setMaxWidth((int) (ScreenUtils.getScreenWidth(this) * 2.5f / 4.5f));
        ctbl.getTitleTV().setSingleLine();
        ctbl.getTitleTV().setEllipsize(TextUtils.TruncateAt.END);

        etInput = (EditText) findViewById(R.id.leaveMsg_et_input);

        leaveMsgPresenter = new LeaveMsgPresenter(this);
        leaveMsgPresenter.setIntent(getIntent());
        // Concatenating with an empty string turns a null name into the text "null".
        ctbl.setTitleName(leaveMsgPresenter.getName()+"");
        get(R.id.ll_softinput).setOnClickListener(this);
        inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    public void onRightClick(View view) {
        postMsg();
    }

    @Override
    public void postMsg() {
        String content = etInput.getText().toString();
        // Whitespace-only input is refused with a toast; only the trimmed text is posted.
        if(!Utils.strNullMeans(content.trim())) {
            leaveMsgPresenter.postMsg(this, content.trim());
        } else {
            Utils.Toast(getApplicationContext(), "请输入留言");
        }
    }

    @Override
    public void onSuccess() {
        // RESULT_OK tells a caller that started this screen for a result that the message was
        // posted.
        setResult(Activity.RESULT_OK);
        Utils.Toast(getApplicationContext(), "留言成功");
        CacheActivityManager.finishSingleActivity(this);
    }

    @Override
    public void onFail() {

    }

    @Override
    public void setPersenter(LeaveMsgPresenter persenter) {

    }

    @Override
    public void onClick(View v) {
        // The tap is handled only when Utils.isNotFastDoubleClick returns true.
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ll_softinput:
                    if(inputMethodManager != null) {
                        // Tapping the ll_softinput area opens the keyboard for etInput.
                        inputMethodManager.showSoftInput(etInput,0);
                    }
                    break;
            }
        }
    }
}
