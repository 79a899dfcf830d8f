/*
 * Backs a message list screen: getMsgList loads a page and keeps both the whole ListInfo and its
 * item list in the MsgModel, while setRead and deleteMsg act on one message and hand its list
 * position and id back to the view on success.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;

import com.ixvavan.readbook.async.DeleteMsgAsync;
import com.ixvavan.readbook.async.MsgListAsync;
import com.ixvavan.readbook.async.SetReadAsync;
import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.MsgInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.MsgModel;
import com.ixvavan.readbook.view.MsgView;

import java.util.List;

public class MsgPresenter implements BasePresenter {
    private MsgView view;
    private MsgModel model;

    public MsgPresenter (MsgView view){
        this.view=view;
        model=new MsgModel();
        view.setPersenter(this);
    }

    public void getMsgList(Context context, int page){
        // The page number is sent as a string and the first argument is fixed to false here, where
        // setRead and deleteMsg let the caller choose it; a null result calls refreshFail and
        // keeps the previous page.
        new MsgListAsync(false, String.valueOf(page), context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                ListInfo<MsgInfo> info=(ListInfo<MsgInfo>)ob;
                if(info!=null){
                    model.setInfo(info);
                    model.setList(info.getList());
                    view.refreshSuccess();
                }else{
                    view.refreshFail();
                }
            }
        }).execute();
    }

    public List<MsgInfo> getList(){
        return model.getList();
    }

    public ListInfo<MsgInfo> getMsgInfo(){
        return model.getInfo();
    }

    public void setRead(final int position,boolean isShowdialog,Context context,final int id){
        new SetReadAsync(isShowdialog,id,context,new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // Failure is silent: the view hears only of success, so its item stays as it was.
                if(ob!=null){
                    view.readSuccess(position,id);
                }
            }
        }).execute();
    }

    public void deleteMsg(final int position,boolean isShowdialog,Context context,final int id){
        new DeleteMsgAsync(isShowdialog, id, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // Same pattern as setRead: nothing is reported when the delete fails.
                if(ob!=null){
                    view.deleteMsgSuccess(position, id);
                }
            }
        }).execute();
    }

}
