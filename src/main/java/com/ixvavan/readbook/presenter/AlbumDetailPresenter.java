/*
 * Drives an album detail screen through an AlbumDetailMode: it loads the album detail and its
 * leave messages asynchronously, toggles the favourite state, and shares the album through WeChat,
 * QQ, QQ Zone and Weibo helpers. Each async callback treats null as failure and otherwise stores
 * the result in the model before notifying the view. setIntent must supply the id first, because
 * every request uses it. Sharing has two steps: creatShare obtains a share URL once and opens the
 * choice dialog, and the dialog choice goes to the view's matching callback. The share methods
 * here then read that URL and the loaded detail.
 */
package com.ixvavan.readbook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.AlbumDetailAsync;
import com.ixvavan.readbook.async.AlbumMsgAsync;
import com.ixvavan.readbook.async.CollectAsync;
import com.ixvavan.readbook.async.CreateShareAsync;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.bean.AlbumDetailInfo;
import com.ixvavan.readbook.bean.LeaveMsg;
import com.ixvavan.readbook.bean.WbObject;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.AlbumDetailMode;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.view.AlbumDetailView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

public class AlbumDetailPresenter implements BasePresenter {
    private AlbumDetailView view;
    private AlbumDetailMode model;
    public AlbumDetailPresenter(AlbumDetailView view){
        this.view = view;
        model = new AlbumDetailMode();
        this.view.setPersenter(this);
    }

    /**
     * Without an id extra, the model's id is left as it was.
     */
    public void setIntent(Intent intent){
        if(intent.hasExtra("id"))
            model.setId(intent.getIntExtra("id",0));
    }

    public void getAlbumDetail(Activity activity){
        // Runs on the thread-pool executor so it can proceed in parallel with getAlbumMsg instead
        // of queueing behind it on AsyncTask's default serial executor.
        new AlbumDetailAsync(true, model.getId(), activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob!=null){
                    // collect and the share methods read the detail stored here; until it arrives,
                    // they treat the album as not loaded.
                    model.setAlbumDetailInfo((AlbumDetailInfo) ob);
                    view.onSuccess();
                }else{
                    view.onFail();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public AlbumDetailInfo getAlbumDetailInfo() {
        return model.getAlbumDetailInfo();
    }

    public void getAlbumMsg(Context context){
        new AlbumMsgAsync(true, model.getId(), context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob!=null){
                    // A non-null result is cast to List<LeaveMsg>; the element type is not checked
                    // here.
                    model.setList((List<LeaveMsg>) ob);
                    view.msgOnSuccess();
                }else{
                    view.msgOnFail();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public List<LeaveMsg> getList() {
        return model.getList();
    }

    /**
     * Works as a toggle: favorite 1 takes the delete path and any other value the add path; before
     * the detail has loaded, nothing happens.
     */
    public void collect(Context context){
        if(getAlbumDetailInfo()!=null){
            if(getAlbumDetailInfo().getFavorite()==1){
                delCollect(context);
            }else{
                addCollect(context);
            }
        }
    }

    public void addCollect(Context context){
        // On success the local flag becomes 1, so the next collect call takes the delete path; on
        // failure the flag is left unchanged.
        new CollectAsync(true, 0, model.getId(), context, new UpdateUi(){
                    @Override
                    public void updateUI(Object ob) {
                        if(ob!=null){
                            getAlbumDetailInfo().setFavorite(1);
                            view.collectOnSuccess();
                        }else{
                            view.collectOnFail();
                        }
                    }
                }).execute();
    }

    public void delCollect(Context context){
        new DelCollectAsync(true, 0, model.getId(), context, new  UpdateUi(){

                    @Override
                    public void updateUI(Object ob) {
                        if(ob!=null){
                            // The view gets collectOnSuccess for both adding and removing, so the
                            // new state is visible only through getFavorite().
                            getAlbumDetailInfo().setFavorite(0);
                            view.collectOnSuccess();
                        }else{
                            view.collectOnFail();
                        }
                    }
                }).execute();
    }

    public void showShareDialog(Context context){
        DialogUtils.showShareDailog(context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The dialog's choice arrives as an Integer that is unboxed here: 1 shareWeiXin, 2
                // shareWeiXinF, 3 shareQQ, 4 shareQQZone, 5 shareWeiBo; any other value does
                // nothing.
                switch ((int) ob){
                    case 1:
                        view.shareWeiXin();
                        break;
                    case 2:
                        view.shareWeiXinF();
                        break;
                    case 3:
                        view.shareQQ();
                        break;
                    case 4:
                        view.shareQQZone();
                        break;
                    case 5:
                        view.shareWeiBo();
                        break;
                }
            }
        });
    }

    /**
     * Falls back to the bundled icon_history_book drawable when no bitmap is given, then passes
     * the result through BitmapUtils.limitBitmap with isLimit.
     */
    private Bitmap createBm(Activity activity, Bitmap bm,boolean isLimit){
        return  BitmapUtils.limitBitmap(bm!=null?bm:
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_history_book),isLimit);
    }

    public void shareWX(Activity activity,Bitmap bm){
        AlbumDetailInfo albumDetailInfo = getAlbumDetailInfo();
        if(albumDetailInfo!=null){
            // shareWX and shareWXF differ only in the last shareWeb argument, 0 here and 1 there;
            // both use the URL from creatShare and a limited bitmap.
            WXUtils.getInstance().init(activity).shareWeb(model.getUrl(),albumDetailInfo.getTitle(),
                    albumDetailInfo.getIntro(),createBm(activity,bm,true),0);
            view.cancelShareDialog();
        }else{
            Utils.Toast(activity.getApplicationContext(),"数据错误");
        }
    }

    public void shareWXF(Activity activity,Bitmap bm){
        AlbumDetailInfo albumDetailInfo = getAlbumDetailInfo();
        if(albumDetailInfo!=null){
            WXUtils.getInstance().init(activity).shareWeb(model.getUrl(),albumDetailInfo.getTitle(),
                    albumDetailInfo.getIntro(),createBm(activity,bm,true),1);
            view.cancelShareDialog();
        }else{
            Utils.Toast(activity.getApplicationContext(),"数据错误");
        }
    }

    public void shareQQ(Activity activity){
        AlbumDetailInfo albumDetailInfo = getAlbumDetailInfo();
        if(albumDetailInfo!=null){
            String summary = albumDetailInfo.getIntro();
            // Intros longer than 50 characters are cut to their first 51: an 80-character intro
            // becomes 51 characters, and one of exactly 50 passes unchanged.
            if(summary!=null&&summary.length()>50)
                summary = summary.substring(0,51);
            // The first boolean after the app name is false here and true in shareQQZone, which is
            // the only difference between the two methods; the listener ignores the outcome, and
            // the dialog is cancelled once the call returns.
            QQUtils.getInstance().init(activity)
                    .shareDefault(albumDetailInfo.getTitle(),model.getUrl(),summary,
                            albumDetailInfo.getImage(),Utils.getAppName(activity),false,false,new IUiListener() {
                                @Override
                                public void onComplete(Object o) {

                                }

                                @Override
                                public void onError(UiError uiError) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
            view.cancelShareDialog();
        }else{
            Utils.Toast(activity.getApplicationContext(),"数据错误");
        }
    }

    public void shareQQZone(Activity activity){
        AlbumDetailInfo albumDetailInfo = getAlbumDetailInfo();
        if(albumDetailInfo!=null){
            String summary = albumDetailInfo.getIntro();
            if(summary!=null&&summary.length()>50)
                summary = summary.substring(0,51);
            QQUtils.getInstance().init(activity)
                    .shareDefault(albumDetailInfo.getTitle(),model.getUrl(),summary,
                            albumDetailInfo.getImage(),Utils.getAppName(activity),true,false,new IUiListener() {
                                @Override
                                public void onComplete(Object o) {

                                }

                                @Override
                                public void onError(UiError uiError) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
            view.cancelShareDialog();
        }else{
            Utils.Toast(activity.getApplicationContext(),"数据错误");
        }
    }

    public void shareWeiBo(Activity activity, Bitmap bm){
        AlbumDetailInfo albumDetailInfo = getAlbumDetailInfo();
        if(albumDetailInfo!=null){
            // The bitmap is not limited here, and the same instance feeds both the web page object
            // and the image object.
            Bitmap bitmap = createBm(activity,bm,false);
            WebpageObject webpageObj = WbObject.getInstance().getWebpageObj(activity,bitmap,
                    albumDetailInfo.getTitle(),albumDetailInfo.getIntro(),model.getUrl(),albumDetailInfo.getTitle());
            TextObject textObject = WbObject.getInstance().getTextObj(albumDetailInfo.getIntro(),albumDetailInfo.getTitle(),model.getUrl());
            ImageObject imageObject =  WbObject.getInstance().getImageObj(activity,bitmap);
            // The text, image and web page objects go out together in one multi-message share.
            WbUtils.getInstance().init(activity).initShare().sendMultiMessage(textObject,imageObject,webpageObj);
            view.cancelShareDialog();
        }else{
            Utils.Toast(activity.getApplicationContext(),"数据错误");
        }
    }

    public void creatShare(Context context){
        // When Utils.strNullMeans reports false for the stored URL, the dialog opens at once
        // without a request.
        if(!Utils.strNullMeans(model.getUrl())){
            showShareDialog(context);
        }else if(!model.isCreating()){
            model.setCreating(true);
            new CreateShareAsync(true, -1, model.getId(), -1, context, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    if(ob!=null){
                        // Later creatShare calls and every share method reuse the stored URL.
                        model.setUrl((String) ob);
                        showShareDialog(context);
                    }else{
                        Utils.Toast(context.getApplicationContext(),"创建分享失败");
                    }
                    model.setCreating(false);
                }
            }).execute();
        }
    }

}
