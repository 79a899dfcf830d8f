/*
 * Copies a chapter id, text and title from the launching Intent into an AddNoteModel, then submits
 * a note through AddNoteAsync and reports success or failure to the view. setIntent must run
 * before addNote, because a chapter id of 0 blocks the request.
 */
package com.ixvavan.readbook.presenter;

import android.app.Activity;
import android.content.Intent;

import com.ixvavan.readbook.async.AddNoteAsync;
import com.ixvavan.readbook.mode.AddNoteModel;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.AddNoteView;

public class AddNotePresenter implements BasePresenter {
    private AddNoteView view;
    private AddNoteModel model;

    public AddNotePresenter(AddNoteView view) {
        this.view = view;
        this.view.setPersenter(this);
        model = new AddNoteModel();
    }

    /**
     * Absent extras leave the model's fields as they were; a chapter_id extra that is not an int
     * reads as 0.
     */
    public void setIntent(Intent intent) {
        if (intent.hasExtra("chapter_id"))
            model.setChapter_id(intent.getIntExtra("chapter_id", 0));
        if (intent.hasExtra("text"))
            model.setText(intent.getStringExtra("text"));
        if (intent.hasExtra("title"))
            model.setTitle(intent.getStringExtra("title"));
    }

    public void addNote(Activity activity,String note){
        // Chapter id 0 shows a toast instead of sending; in the callback a non-null async result
        // counts as success.
        if(model.getChapter_id()==0){
            Utils.Toast(activity.getApplicationContext(),"章节错误");
        } else {
            new AddNoteAsync(true, String.valueOf(model.getChapter_id()), model.getText(), note, activity,
                    ob -> { if (ob != null) view.onSuccess(); else view.onFail(); }).execute();
        }


    }

    public String getText() {
        return model.getText();
    }

    public String getTitle() {
        return model.getTitle();
    }
}
