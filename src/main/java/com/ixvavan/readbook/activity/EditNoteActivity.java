/*
 * Lets the user write a note and publish it through AddNotePresenter, which receives the launching
 * intent at start. The right-hand title action runs the check and the send. A reported success
 * shows a toast and closes the screen.
 */
package com.ixvavan.readbook.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.presenter.AddNotePresenter;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.AddNoteView;

public class EditNoteActivity extends BaseActivity implements AddNoteView {
    private TextView tvTitle;
    private TextView tvContent;
    private EditText etInput;
    private AddNotePresenter addNotePresenter;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_edit_note;
    }

    @Override
    protected void initView() {
        etInput = get(R.id.et_input_edit_note);
        addNotePresenter = new AddNotePresenter(this);
        addNotePresenter.setIntent(getIntent());
    }

    public void onRightClick(View view) {
        addNote();
    }

    @Override
    public void addNote() {
        String note = etInput.getText().toString();
        // Input that is blank after trimming is rejected with a hint, but the untrimmed text is
        // what gets sent.
        if (Utils.strNullMeans(note.trim())) {
            Utils.Toast(getApplicationContext(), "请填写笔记");
        } else {
            addNotePresenter.addNote(this, note);
        }
    }

    @Override
    public void onSuccess() {
        Utils.Toast(getApplicationContext(), "发布成功");
        CacheActivityManager.finishSingleActivity(this);
    }

    /**
     * Failure is left unhandled here, so the screen stays open with the typed text kept.
     */
    @Override
    public void onFail() {

    }

    @Override
    public void setPersenter(AddNotePresenter persenter) {

    }
}
