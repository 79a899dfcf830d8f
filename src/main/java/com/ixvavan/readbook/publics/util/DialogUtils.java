/*
 * Keeps at most one live dialog of each kind in static fields. Every show method first calls its
 * matching close, which dismisses the previous dialog if it is showing and clears the field. It
 * then builds and shows a new dialog with the caller's UpdateUi callback. The fields do not depend
 * on each other, so dialogs of different kinds can be open at the same time.
 */
package com.ixvavan.readbook.publics.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.view.AudioSettingDialog;
import com.ixvavan.readbook.publics.view.BookListDialog;
import com.ixvavan.readbook.publics.view.ClearCacheDialog;
import com.ixvavan.readbook.publics.view.ExitDialog;
import com.ixvavan.readbook.publics.view.HintDialog;
import com.ixvavan.readbook.publics.view.SelectPhotoDialog;
import com.ixvavan.readbook.publics.view.SelectSexDialog;
import com.ixvavan.readbook.publics.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示和关闭 publics/view 中的各个对话框；每种对话框同时只保留一个。
 */
public class DialogUtils {
    /**
     * Current dialog of each kind. The field is null before the first show and after close.
     */
    private static HintDialog hintDialog;
    private static AudioSettingDialog audioSettingDialog;
    private static BookListDialog bookListDialog;
    private static ClearCacheDialog clearCacheDialog;
    private static ExitDialog exitDialog;
    private static SelectPhotoDialog selectPhotoDialog;
    private static SelectSexDialog selectSexDialog;
    private static ShareDialog shareDialog;

    /**
     * Only a dialog that is showing is dismissed. A null or already dismissed dialog is ignored,
     * so calling close again has no further effect.
     */
    private static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** 一个按钮的提示框，确定后回调 0 */
    public static void showHintDialog(Context context, String content, UpdateUi uu) {
        // Closing first means a second call replaces the earlier hint dialog instead of stacking
        // another one on top.
        closeHintDialog();
        hintDialog = new HintDialog(context, content, uu);
        hintDialog.show();
    }

    public static void closeHintDialog() {
        close(hintDialog);
        // The field is cleared even if the dialog was already dismissed some other way, so the
        // next show starts from null.
        hintDialog = null;
    }

    /** 选项列表（定时、倍速），回调选中的序号 */
    public static void showAudioSettingDialog(Activity activity, List<String> datas, UpdateUi uu) {
        closeAudioSettingDialog();
        audioSettingDialog = new AudioSettingDialog(activity, datas, uu);
        audioSettingDialog.show();
    }

    public static void closeAudioSettingDialog() {
        close(audioSettingDialog);
        audioSettingDialog = null;
    }

    /** 章节列表（type 0 播放，1 批量下载），回调选中的章节序号 */
    public static BookListDialog showBookListDialog(Activity activity, UpdateUi uu, BookInfo bookInfo,
                                                    ArrayList<AudioHearInfo> aBookHearInfos, int type, int position) {
        // The constructor takes the chapter list before bookInfo, the reverse of this method's
        // parameters. Its last argument is always false here.
        closeBookListDialog();
        bookListDialog = new BookListDialog(activity, uu, aBookHearInfos, bookInfo, type, position, false);
        bookListDialog.show();
        // The new dialog is returned so the caller can work with it while it is open. The static
        // field still owns it for closeBookListDialog.
        return bookListDialog;
    }

    public static void closeBookListDialog() {
        close(bookListDialog);
        bookListDialog = null;
    }

    /** 清除缓存确认框 */
    public static void showClearCacheDailog(Context context, UpdateUi uu) {
        closeClearCacheDialog();
        clearCacheDialog = new ClearCacheDialog(context, uu);
        clearCacheDialog.show();
    }

    public static void closeClearCacheDialog() {
        close(clearCacheDialog);
        clearCacheDialog = null;
    }

    /** 退出确认框，确定后回调 0 */
    public static void showExitDialog(Context context, String content, UpdateUi uu) {
        closeExitDialog();
        exitDialog = new ExitDialog(context, content, uu);
        exitDialog.show();
    }

    public static void closeExitDialog() {
        close(exitDialog);
        exitDialog = null;
    }

    /** 拍照 / 相册选择框，回调 "0" 或 "1" */
    public static void ShowSelectPhotoDialog(int tag, Context context, UpdateUi uu) {
        // The same replace-then-show pattern is used here. tag is passed to SelectPhotoDialog
        // unchanged.
        CloseSelectPhotoDialog();
        selectPhotoDialog = new SelectPhotoDialog(tag, context, uu);
        selectPhotoDialog.show();
    }

    public static void CloseSelectPhotoDialog() {
        close(selectPhotoDialog);
        selectPhotoDialog = null;
    }

    /** 性别选择框 */
    public static void ShowSelectSexDialog(Context context, UpdateUi uu) {
        CloseSelectSexDialog();
        selectSexDialog = new SelectSexDialog(context, uu);
        selectSexDialog.show();
    }

    public static void CloseSelectSexDialog() {
        close(selectSexDialog);
        selectSexDialog = null;
    }

    /** 分享框，回调分享方式 1..5 */
    public static void showShareDailog(Context context, UpdateUi uu) {
        // Like the others, any earlier share dialog is dismissed before the new one is created.
        closeShareDialog();
        shareDialog = new ShareDialog(context, uu);
        shareDialog.show();
    }

    public static void closeShareDialog() {
        close(shareDialog);
        shareDialog = null;
    }
}
