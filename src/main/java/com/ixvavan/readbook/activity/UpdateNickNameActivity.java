/*
 * Lets the user edit their nickname and save it through UpdateNickNameAsync. The current nickname
 * comes from the intent extras and prefills the box. On a non-null result, the new name is written
 * into the global user info, returned to the caller with result code 1001, and the screen is
 * finished. A null result leaves the screen open and shows nothing.
 */
package com.ixvavan.readbook.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.UpdateNickNameAsync;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

public class UpdateNickNameActivity extends BaseActivity {

    private EditText etNickName;
    private ImageView ivDel;
    private String nickname;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_update_nickname;
    }

    @Override
    protected void initView() {
        // The extras may be absent; nickname then stays null and the box starts empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            nickname = bundle.getString("nickname");
        }
        ivDel = (ImageView) findViewById(R.id.iv_del_update);
        etNickName = (EditText)findViewById(R.id.et_nick_update);
        etNickName.addTextChangedListener(Utils.getTextWatcher(etNickName,ivDel));
        if (!Utils.strNullMeans(nickname)){
            etNickName.setText(nickname);
        }
    }
    public void onSaveClick(View view){
        // Sends the text exactly as typed, without trimming. It runs on the thread pool executor
        // so it does not wait behind other AsyncTasks on the default serial executor.
        new UpdateNickNameAsync(true, etNickName.getText().toString(), this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null){
                    Utils.Toast(UpdateNickNameActivity.this, "修改成功");
                    // The global user info is updated only when a user is loaded.
                    if (GlobalInfo.userInfo != null){
                        GlobalInfo.userInfo.setNickname(etNickName.getText().toString());
                    }
                    Intent intent = new Intent();
                    intent.putExtra("nickname",etNickName.getText().toString());
                    setResult(1001,intent);
                    CacheActivityManager.finishSingleActivity(UpdateNickNameActivity.this);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
