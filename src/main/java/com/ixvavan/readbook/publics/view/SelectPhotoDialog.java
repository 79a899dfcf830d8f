/*
 * Offers camera, album and cancel choices in a full-width sheet and reports the choice through
 * UpdateUi: 0 for camera, 1 for album, -1 for cancel and -2 for the back key. Each of these is
 * followed by DialogUtils.CloseSelectPhotoDialog. tag only changes the title and, for 2, the album
 * label and whether the camera row shows; it never changes the codes sent.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;

/**
 * 选择图片Dialog
 *
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
    private int tag;// 0选择头像，1图片，2文件
    private LinearLayout llCamera;
    private LinearLayout llAlbum;
    private TextView tvCancel;
    private TextView tvTitle;
    private Context context;
    private UpdateUi uu;

    /**
     * Uses the default theme with tag left at 0 and no callback; a click then only closes the
     * dialog.
     */
    public SelectPhotoDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Uses the MyDialog style. uu may be null, and then clicks and the back key only close the
     * dialog.
     */
    public SelectPhotoDialog(int tag,Context context,UpdateUi uu) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.uu=uu;
        this.tag=tag;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,context, R.color.white);
        this.setContentView(R.layout.layout_dialog_photo);
        // Called after setContentView so that the window spans the screen width and wraps its
        // height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle = (TextView) findViewById(R.id.tv_title_dialog_photo);
        // Any tag other than 0, 1 or 2 keeps the layout's own title.
        switch (tag) {
            case 0:
                tvTitle.setText("选择头像");
                break;
            case 1:
                tvTitle.setText("上传图片");
                break;
            case 2:
                tvTitle.setText("选择文件");
                break;
            default:
                break;
        }
        llCamera = (LinearLayout) findViewById(R.id.ll_camera_dialog_photo);
        llCamera.setOnClickListener(this);
        llAlbum = (LinearLayout) findViewById(R.id.ll_album_dialog_photo);
        llAlbum.setOnClickListener(this);
        // For tag 2 only the album row is left to choose from, so a click on it still reports 1.
        if(tag==2){
            ((TextView)findViewById(R.id.album_dialog_photo_tv)).setText("从手机中选择");
            llCamera.setVisibility(View.GONE);
        }
        tvCancel = (TextView) findViewById(R.id.tv_cancel_dialog_photo);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // The back key reports -2, distinct from the cancel button's -1, so the caller can
            // tell them apart.
            if(uu!=null){
                uu.updateUI(-2);}
            DialogUtils.CloseSelectPhotoDialog();
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        if (uu == null) {
            // Built without a callback: the click only closes the dialog.
        } else if (v == llCamera) {
            uu.updateUI(0);
        } else if (v == llAlbum) {
            uu.updateUI(1);
        } else if (v == tvCancel) {
            uu.updateUI(-1);
        }
        DialogUtils.CloseSelectPhotoDialog();
    }
}
