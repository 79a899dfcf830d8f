/*
 * Backs SettingView with logout, cache size reporting and cache clearing. A DownLoaderManger is
 * created lazily by whichever of getCacheSize or clearCache runs first, and is then kept for both.
 * The cache size is the sum of the manager's book cache and the image cache. Clearing empties both
 * caches on a new thread.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;

import com.ixvavan.readbook.async.LogoutAsync;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.SettingModel;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.SettingView;

public class SettingPresenter implements BasePresenter {
    private SettingView view ;
    private SettingModel model ;
    private DownLoaderManger manger ;
    public SettingPresenter(SettingView view) {
        this.view = view ;
        model = new SettingModel() ;
        this.view .setPersenter(this);
    }

    public void logout(final Context context){
        new LogoutAsync(true , context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // logoutSuccess is called whatever the logout result is, including null.
                view.logoutSuccess();
            }
        }).execute();
    }

    public String getCacheSize(Context context){
        if(manger == null){
            manger = DownLoaderManger.getInstance(new DbHelper(context) , null);
        }
        long booksize = manger.getCacheSize();
        long imagesize = BitmapUtils.getCacheSize(context);
        // Both sizes are added before formatting, so 1000 book bytes plus 500 image bytes become
        // one figure for 1500. The formatted string is stored in the model and read back.
        model .setCacheSize(Utils.formetFileSize(booksize + imagesize));
        return model .getCacheSize();
    }

    public void clearCache(final Context context){
       if(manger == null){
           manger = DownLoaderManger.getInstance(new DbHelper(context) , null);
       }
        // The clearing runs off the caller's thread, so clearCache returns before anything is
        // cleared; clearSuccess comes only from the manager's callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.clearImageloaderCache(context);
                manger .clearCache(new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        view .clearSuccess();
                    }
                });
            }
        }).start();

    }
}
