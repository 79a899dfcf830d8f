/*
 * Shows the signed-in user's head picture, nickname and sex from GlobalInfo.userInfo and lets the
 * user change each one. A new head picture comes from the camera (saved to temp.png, request
 * PHOTOHRAPH) or from the gallery (request PHOTOZOOM). Both results are passed to startPhotoZoom,
 * and the cropped bitmap that returns under PHOTORESOULT is shown rounded, written to face.jpg and
 * uploaded with UpdatePicAsync. The nickname is edited in UpdateNickNameActivity under request
 * code 1000 and read back in onActivityResult. Sex is picked in a dialog and sent with
 * UpdateSexAsync. GlobalInfo.userInfo is updated only when an upload callback gets a non-null
 * result.
 */
package com.ixvavan.readbook.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.UpdatePicAsync;
import com.ixvavan.readbook.async.UpdateSexAsync;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.Base64;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.downbook.PermissionUtils;
import com.ixvavan.readbook.publics.util.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    
    
    private ImageView ivHead;
    private TextView tvNickName, tvSex;
    
    
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_info;
    }
    
    @Override
    protected void initView() {
        get(R.id.rl_head_my_info).setOnClickListener(this);
        get(R.id.rl_nickname_my_info).setOnClickListener(this);
        get(R.id.rl_sex_my_info).setOnClickListener(this);
        ivHead = get(R.id.iv_head_my_info);
        tvNickName = get(R.id.tv_nickname_my_info);
        tvSex = get(R.id.tv_sex_my_info);
        // With no userInfo the three views keep whatever the layout gives them.
        if (GlobalInfo.userInfo != null) {
            BitmapUtils.setIMHeadImage(GlobalInfo.userInfo.getFace(), ivHead);
            tvNickName.setText(GlobalInfo.userInfo.getNickname());
            // Only the code "2" shows 女; "1", null or any other value shows 男.
            if ("2".equals(GlobalInfo.userInfo.getSex())) {
                tvSex.setText("女");
            } else {
                tvSex.setText("男");
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        // Clicks are handled only when Utils.isNotFastDoubleClick() returns true.
        if(Utils.isNotFastDoubleClick()){
            switch (v.getId()) {
                case R.id.rl_head_my_info:
                    // The dialog reports the choice as an object whose text is "0" for the camera
                    // or "1" for the gallery; any other value does nothing.
                    DialogUtils.ShowSelectPhotoDialog(0, this, new UpdateUi() {
                        @Override
                        public void updateUI(Object ob) {
                            if ("0".equals(ob.toString())) {
                                // The camera is opened only if external storage is mounted,
                                // because the photo is written to the storage root; if either this
                                // test or the permission check fails, the tap does nothing here.
                                if (Environment.getExternalStorageState().equals(
                                        Environment.MEDIA_MOUNTED)) {
                                    if (PermissionUtils.checkPermissionCamera(MyInfoActivity.this)) {
                                        doTakePhoto();
                                    }
                                }
                            } else if ("1".equals(ob.toString())) {
                                if (PermissionUtils.checkPermissionREAD_EXTERNAL_STORAGE(MyInfoActivity.this)) {
                                    doPickPhotoFromGallery();// 从相册中去获取
                                }
                            }
                        }
                    });
                    break;
                case R.id.rl_nickname_my_info:
                    Bundle bundle = new Bundle();
                    bundle.putString("nickname", tvNickName.getText().toString());
                    // Request code 1000 is the one onActivityResult matches to read the edited
                    // nickname back.
                    IntentUtils.goTo(this, UpdateNickNameActivity.class, bundle, 1000);
                    break;
                case R.id.rl_sex_my_info:
                    DialogUtils.ShowSelectSexDialog(this, new UpdateUi() {
                        @Override
                        public void updateUI(Object ob) {
                            // The dialog result is unboxed as an int: 1 means 男 and code "1"; any
                            // other number means 女 and code "2". The label changes before the
                            // server answers.
                            if ((int) ob == 1) {
                                tvSex.setText("男");
                                sex = "1";
                            } else {
                                tvSex.setText("女");
                                sex = "2";
                            }
                            if (!Utils.strNullMeans(sex)) {
                                UpdateSex(sex);
                            }
                        }
                    });
                    break;
            }
        }
    }
    
    /**
     * Holds the last picked sex code, "1" or "2"; the parameter of UpdateSex shadows it.
     */
    private String sex;
    
    /**
     * Sends the code in the background; on a non-null result it shows a toast and copies the code
     * into the shared userInfo, so other screens see the new value.
     */
    private void UpdateSex(final String sex) {
        new UpdateSexAsync(true, sex, this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    Utils.Toast(MyInfoActivity.this, "修改成功");
                    if (GlobalInfo.userInfo != null) {
                        GlobalInfo.userInfo.setSex(sex);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * 以下是调用摄像头拍照，然后设置到头像
     */
    public final int NONE = 0;
    public final int PHOTOHRAPH = 11;// 拍照
    public final int PHOTOZOOM = 21; // 缩放
    public final int PHOTORESOULT = 31;// 结果
    public final String IMAGE_UNSPECIFIED = "image/*";
    private Bitmap photo;
    public final int SUCCESS_PHOTO = 1001;
    public final int PHOTO_ERROR = 1002;
    public final int PHOTO_FAILURE = 1003;
    /**
     * Base64 text of the last cropped picture as a quality-75 JPEG; the upload itself uses the
     * file from saveBitmapFile.
     */
    private String headPhotoBase64 = "";
    
    
    /**
     * Asks a crop activity for a 1:1 crop scaled to 260x260, returned inline as the "data" extra
     * and delivered under PHOTORESOULT. With no crop app, nothing happens.
     */
    public void startPhotoZoom(Uri uri) {
        
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// content:// 地址要授权裁剪页读取
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 260);
        intent.putExtra("outputY", 260);
        // With return-data the crop app puts the bitmap in the result extras under "data", which
        // onActivityResult reads.
        intent.putExtra("return-data", true);
        try {
            startActivityForResult(intent, PHOTORESOULT);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    
    /**
     * The photo goes to temp.png at the external storage root, the same path onActivityResult
     * reads back; both hand it on as a FileProvider content:// address. With no camera app,
     * nothing happens.
     */
    protected void doTakePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The FileProvider authority is the package name plus ".fileprovider", the same string
            // onActivityResult uses to rebuild the address of temp.png.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(Environment//设置保存路径
                    .getExternalStorageDirectory(), "temp.png")));
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    
    /**
     * Opens a picker over the MediaStore image collection; the picked content address comes back
     * under PHOTOZOOM and is then cropped. With no picker app, nothing happens.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_UNSPECIFIED);
            startActivityForResult(intent, PHOTOZOOM);
        } catch (ActivityNotFoundException e) {
        }
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        // NONE is 0, the value of Activity.RESULT_CANCELED, so any cancelled camera, picker, crop
        // or nickname screen is ignored and temp.png is not cropped.
        if (resultCode == NONE)
            return;
        // The camera branch runs before the null check on data because the photo is read from
        // temp.png, and a camera given EXTRA_OUTPUT may return no Intent.
        if (requestCode == PHOTOHRAPH) {// 拍照
            File picture = new File(Environment.getExternalStorageDirectory()
                    + "/temp.png");
            startPhotoZoom(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", picture));
        }
        
        // The gallery, crop and nickname branches all read from the returned Intent.
        if (data == null)
            return;
        if (requestCode == PHOTOZOOM) {// 图库选择图片
            startPhotoZoom(data.getData());
        }
        if (requestCode == PHOTORESOULT) {// 截取图片
            Bundle extras = data.getExtras();
            if (extras != null) {
                photo = extras.getParcelable("data");
                // A crop that hands back no picture changes nothing.
                if (photo == null)
                    return;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The base64 copy uses quality 75, while saveBitmapFile writes the same bitmap at
                // quality 100.
                photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                headPhotoBase64 = Base64.encodeToString(stream.toByteArray(), 0);
                if (photo != null) {
                    ivHead.setImageBitmap(BitmapUtils.toRoundBitmap(photo)); //在此处对图片进行处理。
                    ivHead.setVisibility(View.VISIBLE);
                }
                /**
                 * 将裁剪后的图片保存到sd卡，再上传其路径
                 */
                updatePic(saveBitmapFile(photo));
            }
        }
        // A missing or empty nickname leaves the label unchanged; GlobalInfo.userInfo is not
        // touched here.
        if (requestCode == 1000) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String nickname = bundle.getString("nickname");
                if (!Utils.strNullMeans(nickname)) {
                    tvNickName.setText(nickname);
                }
            }
        }
    }
    
    /**
     * 将头像保存到sd卡，返回文件路径
     */
    public static String saveBitmapFile(Bitmap bitmap) {
        // The file is always face.jpg at the external storage root, so each new head picture
        // overwrites the previous one.
        String destPath = Environment.getExternalStorageDirectory() + "/face.jpg";
        
        File file = new File(destPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedOutputStream bos;
        // Write failures are only printed, and the path is returned either way, so the caller
        // cannot tell whether the file holds the new picture.
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }
    
    private void updatePic(String path) {
        // The callback result is cast to String and stored as the user's new face value when it is
        // non-null.
        new UpdatePicAsync(true, path, this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    Utils.Toast(MyInfoActivity.this, "修改成功");
                    if (GlobalInfo.userInfo != null) {
                        GlobalInfo.userInfo.setFace((String) ob);
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
