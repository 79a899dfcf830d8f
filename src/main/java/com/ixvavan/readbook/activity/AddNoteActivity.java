/*
 * Lets the user attach a note to a passage of a chapter. The selected text, chapter title and
 * chapter id arrive as intent extras and are shown read-only above the input field. Publishing
 * rejects blank input and otherwise sends the chapter id, the passage and the note through
 * AddNoteAsync. A non-null result shows a hint dialog, and its callback closes the screen. Tapping
 * the ll_softinput area asks for the soft keyboard on the note field.
 */
package com.ixvavan.readbook.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.AddNoteAsync;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.Utils;

public class AddNoteActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAddNote;
    private TextView tvChapter, tvContent;
    /**
     * content, chapterTitle and chapter_id are fixed in initView from the intent; notes is read
     * again on every publish attempt.
     */
    private String content, chapterTitle, notes, chapter_id;
    private InputMethodManager inputMethodManager;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_note;
    }

    @Override
    protected void initView() {
        // The extra keys must match the ones the launching screen uses; a missing extra gives
        // null, which is shown as empty text and passed on unchanged.
        content = getIntent().getStringExtra("CurrentSelectedText");
        chapterTitle = getIntent().getStringExtra("CurrentChapterText");
        chapter_id = getIntent().getStringExtra("CurrentChapterId");
        etAddNote = get(R.id.et_add_note);
        tvChapter = get(R.id.tv_chapter_add_note);
        tvContent = get(R.id.tv_content_add_note);
        tvChapter.setText(chapterTitle);
        tvContent.setText(content);
        get(R.id.ll_softinput).setOnClickListener(this);
        // Looked up once here; onClick checks it for null before use.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void onPublish(View view) {
        notes = etAddNote.getText().toString();
        // Trimming first means whitespace-only input counts as empty, e.g. "   " becomes "" and
        // only the toast is shown.
        if (Utils.strNullMeans(notes.trim())) {
            Utils.Toast(getApplicationContext(), "笔记内容不能为空");
        } else {
            // AddNoteAsync gets the chapter id, the selected passage and the typed note, with this
            // activity as context and an UpdateUi callback for the result.
            new AddNoteAsync(true, chapter_id, content, notes, this, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    // Only a non-null result counts as success; on a null result this callback
                    // does nothing and the screen stays open.
                    if (ob != null) {
                        DialogUtils.showHintDialog(AddNoteActivity.this, "添加成功", new UpdateUi() {
                            @Override
                            public void updateUI(Object ob) {
                                // The activity is closed through CacheActivityManager only after
                                // the hint dialog calls back, so the message is seen first.
                                CacheActivityManager.finishSingleActivity(AddNoteActivity.this);
                            }
                        });
                    }
                }
            }).execute();
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is shown for the note field only when Utils.isNotFastDoubleClick()
        // returns true.
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ll_softinput:
                    if (inputMethodManager != null) {
                        // Flag 0 requests the keyboard with neither SHOW_IMPLICIT nor SHOW_FORCED.
                        inputMethodManager.showSoftInput(etAddNote, 0);
                    }
                    break;
            }
        }
    }
}
