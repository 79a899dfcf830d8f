/*
 * Screen for entering a new password. The eye icon switches the field between masked and plain
 * text. Save checks that the trimmed text is not empty and passes it to NewPswPresenter, which
 * reports back through the NewPswView methods. On success the screen sets RESULT_OK for its caller
 * and closes through CacheActivityManager.
 */
package com.ixvavan.readbook.activity;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.presenter.NewPswPresenter;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.NewPswView;

public class NewPswActivity extends BaseActivity implements View.OnClickListener, NewPswView {
    
    private EditText etPsw;
    private TextView tvSave;
    private ImageView ivPsw;
    private NewPswPresenter newPswPresenter;
    
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_new_psw;
    }
    
    @Override
    protected void initView() {
        etPsw = findViewById(R.id.newPsw_et_psw);
        tvSave = findViewById(R.id.newPsw_tv_save);
        ivPsw = findViewById(R.id.newPsw_iv_showpsw);
        tvSave.setOnClickListener(this);
        ivPsw.setOnClickListener(this);
        // The presenter gets this activity as its view; setPersenter ignores what it is given, so
        // this field is the only presenter used.
        newPswPresenter = new NewPswPresenter(this);
        
    }
    
    /**
     * Closes the screen, subject to the same fast double-click guard as the other buttons.
     */
    public void onBack(View view) {
        if(Utils.isNotFastDoubleClick()){
            exitActvity();
        }
    }
    
    @Override
    public void onClick(View v) {
        if(Utils.isNotFastDoubleClick()){
            switch (v.getId()) {
                case R.id.newPsw_iv_showpsw:
                    // The icon's selected state records the mode: selected means the password is
                    // shown as plain text, unselected means masked.
                    ivPsw.setSelected(!ivPsw.isSelected());
                    if (ivPsw.isSelected()) {
                        etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Swapping the transformation moves the caret, so it is put back at the end of
                    // the text.
                    etPsw.setSelection(etPsw.getText().length());
                    break;
                case R.id.newPsw_tv_save:
                    resetPsw();
                    break;
            }
        }
    }
    
    
    @Override
    public void resetPsw() {
        String psw = etPsw.getText().toString();
        // Whitespace-only input counts as empty; otherwise the trimmed text, not the raw text, is
        // sent.
        if (Utils.strNullMeans(psw.trim())) {
            Utils.Toast(getApplicationContext(), "请输入密码");
        } else {
            newPswPresenter.resetPsw(psw.trim(), this);
        }
    }
    
    
    @Override
    public void setPersenter(NewPswPresenter persenter) {
    }
    
    @Override
    public void onSuccess() {
        // The result is set before the activity is finished so that the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        Utils.Toast(getApplicationContext(), "设置成功");
        CacheActivityManager.finishSingleActivity(this);
    }
    
    @Override
    public void onFail() {
        
    }
}
