/*
 * Posts a leave-message for a LeaveMsgView: setIntent copies id, name and type from the Intent
 * into the LeaveMsgModel, and postMsg then picks the book or album task by type and reports only
 * success or failure back to the view.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.ixvavan.readbook.async.PostAlbumMsgAsync;
import com.ixvavan.readbook.async.PostBookMsgAsync;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.LeaveMsgModel;
import com.ixvavan.readbook.view.LeaveMsgView;

public class LeaveMsgPresenter implements BasePresenter {
    private LeaveMsgView view;
    private LeaveMsgModel model;

    public LeaveMsgPresenter(LeaveMsgView view) {
        this.view = view;
        model = new LeaveMsgModel();
        this.view.setPersenter(this);
    }

    public void postMsg(Context context, String msg) {
        // Type 0 posts a book message; any other type, for example 1, posts an album message. The
        // same id and text are sent in both cases.
        if (model.getType() == 0) {
            new PostBookMsgAsync(true, model.getId(), msg, context, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    if (ob != null) {
                        view.onSuccess();
                    } else {
                        view.onFail();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new PostAlbumMsgAsync(true, model.getId(), msg, context, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    if (ob != null) {
                        view.onSuccess();
                    } else {
                        view.onFail();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public String getName() {
        return model.getName();
    }

    /**
     * Only extras that are present overwrite the model; a missing type leaves the model's current
     * value, which postMsg then uses to pick the task.
     */
    public void setIntent(Intent intent) {
        if (intent.hasExtra("id")) {
            model.setId(intent.getIntExtra("id", 0));
        }
        if (intent.hasExtra("name")) {
            model.setName(intent.getStringExtra("name"));
        }
        if (intent.hasExtra("type")) {
            model.setType(intent.getIntExtra("type", 0));
        }
    }
}
