/*
 * Exercises the profile screens for a logged-in user: MyInfoActivity edits nickname, sex and head
 * image, SettingActivity logs out, and ShareActivity runs the social SDK helpers. login(mobile)
 * returns the server's Store.User, so every change is checked on three sides: the screen labels,
 * GlobalInfo.userInfo and the server record. The head image tests answer the gallery, camera and
 * crop apps themselves. They take each intent the screen started for a result from its shadow and
 * reply with receiveResult, in the order pick or capture, then crop, then upload.
 */
package com.ixvavan.readbook.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.activity.MyInfoActivity;
import com.ixvavan.readbook.activity.SettingActivity;
import com.ixvavan.readbook.activity.ShareActivity;
import com.ixvavan.readbook.activity.UpdateNickNameActivity;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.server.Store;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My info (nickname, sex, head image), settings log-out and the sign-in / share page. */
public class ProfileTest extends AccountTestBase {

    /**
     * A fresh account shows the nickname "书友" plus the last four digits of its number, so
     * 13833330001 gives "书友0001", and the sex "男".
     */
    @Test
    public void myInfoChangesNicknameAndSex() {
        Store.User user = login("13833330001");
        MyInfoActivity info = start(MyInfoActivity.class, null);
        assertEquals("书友0001", text(info, R.id.tv_nickname_my_info));
        assertEquals("男", text(info, R.id.tv_sex_my_info));

        tap(info, R.id.rl_nickname_my_info);
        // The nickname editor is started with request code 1000. It answers with result code 1001
        // and its own result intent, which the test forwards to the info screen.
        Intent intent = startedForResult(info, UpdateNickNameActivity.class, 1000);
        UpdateNickNameActivity nick = start(UpdateNickNameActivity.class, intent);
        assertEquals("书友0001", text(nick, R.id.et_nick_update));
        // Saving an empty nickname must not finish the editor. It shows a prompt dialog instead,
        // and the test waits until that dialog is showing with its content view.
        type(nick, R.id.et_nick_update, "");
        tap(findText(nick.getWindow().getDecorView(), "保存"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_prompt) != null);
        assertEquals("昵称不能为空", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_prompt)).getText().toString());
        // The prompt is dismissed through Utils before the valid name is typed and saved.
        Utils.closePromptDialog();
        type(nick, R.id.et_nick_update, "小读者");
        tap(findText(nick.getWindow().getDecorView(), "保存"));
        waitFor(nick::isFinishing);
        assertEquals(1001, shadowOf(nick).getResultCode());
        // After the forwarded result the label shows the new name, and user.nickname shows the
        // server stored it as well.
        shadowOf(info).receiveResult(intent, 1001, shadowOf(nick).getResultIntent());
        assertEquals("小读者", text(info, R.id.tv_nickname_my_info));
        assertEquals("小读者", user.nickname);

        tap(info, R.id.rl_sex_my_info);
        // The label changes as soon as the option is tapped. GlobalInfo.userInfo changes only
        // after the server replies, hence the wait. 女 is the string "2" locally and the int 2 on
        // the server.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_woman_dialog_sex));
        assertEquals("女", text(info, R.id.tv_sex_my_info));
        waitFor(() -> "2".equals(GlobalInfo.userInfo.getSex()));
        assertEquals(2, user.sex);
    }

    @Test
    public void headImageFromGalleryIsCroppedUploadedAndServedBack() throws Exception {
        Store.User user = login("13833330002");
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the screen starts, so the album choice goes straight to
        // the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyInfoActivity info = start(MyInfoActivity.class, null);

        tap(info, R.id.rl_head_my_info);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("选择头像", ((android.widget.TextView) dialog.findViewById(R.id.tv_title_dialog_photo)).getText().toString());
        tap(dialog.findViewById(R.id.ll_album_dialog_photo));
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image's URI is built from MediaStore's external images URI and id 7; the crop
        // request must carry exactly this URI.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // The crop reply carries a 260 by 260 bitmap in the "data" extra. The screen writes it to
        // face.jpg on external storage and uploads it, and the bytes served back at user.face must
        // equal that file.
        Bitmap cropped = Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.rgb(200, 60, 40));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The face URL switches to the server's /user/face path only once the upload has finished,
        // so the test polls for it.
        waitFor(() -> GlobalInfo.userInfo.getFace().contains("/user/face"));
        assertEquals(user.face, GlobalInfo.userInfo.getFace());
        byte[] uploaded = Files.readAllBytes(new java.io.File(Environment.getExternalStorageDirectory(), "face.jpg").toPath());
        assertArrayEquals(uploaded, fetch(user.face));
    }

    /**
     * Two cases must leave the face unchanged: a crop reply with no bitmap, and a crop request
     * that no app can handle.
     */
    @Test
    public void aCropWithoutAPictureOrWithoutACropAppChangesNothing() {
        Store.User user = login("13833330005");
        String face = user.face;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");

        tap(info, R.id.rl_head_my_info);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_album_dialog_photo));
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // RESULT_OK arrives, but only an unrelated extra is present and there is no "data" bitmap,
        // so nothing may be uploaded.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputX", 260));

        // a device with a gallery but no crop app
        tap(info, R.id.rl_head_my_info);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_album_dialog_photo));
        pick = shadowOf(info).getNextStartedActivityForResult();
        // With checkActivities(true), starting an intent that no installed activity resolves
        // throws ActivityNotFoundException. The crop request therefore finds no handler, and the
        // screen must start nothing.
        shadowOf(app).checkActivities(true);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        // The face is compared with its value from before both attempts, so this covers both
        // cases.
        assertEquals(face, user.face);
    }

    @Test
    public void headImageFromTheCameraGoesThroughAContentAddress() throws Exception {
        Store.User user = login("13833330004");
        // Camera and write permissions are granted and storage is reported mounted before the
        // camera choice is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyInfoActivity info = start(MyInfoActivity.class, null);
        tap(info, R.id.rl_head_my_info);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_camera_dialog_photo));
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a FileProvider content URI for temp.png, not a file path.
        assertEquals("content://com.ixvavan.readbook.fileprovider/external/temp.png", photo.toString());
        // the camera app writes the picture there (temp.png at the storage root) and answers with no data
        Files.write(new java.io.File(Environment.getExternalStorageDirectory(), "temp.png").toPath(), new byte[]{1, 2, 3});
        // The reply has no data, so the screen must go on with the file it chose itself.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        // The crop app receives the same content URI and needs the read grant flag to be allowed
        // to open it.
        assertTrue((crop.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(260, 260, Bitmap.Config.ARGB_8888)));
        waitFor(() -> GlobalInfo.userInfo.getFace().contains("/user/face"));
        assertEquals(user.face, GlobalInfo.userInfo.getFace());
    }

    @Test
    public void settingsLogOutClearsTheSavedLogin() {
        Store.User user = login("13833330003");
        Application app = RuntimeEnvironment.getApplication();
        // The saved login is written as a password login would write it, so logging out has
        // something to clear.
        Utils.saveLocalInfo(app, "setting", "loginphone", user.mobile);
        Utils.saveLocalInfo(app, "setting", "token", user.token);
        Utils.saveLocalInfo(app, "setting", "autoLogin", "true");
        SettingActivity setting = start(SettingActivity.class, null);
        // The cache size label is only checked for being filled.
        assertTrue(text(setting, R.id.setting_tv_size).length() > 0);

        tap(setting, R.id.setting_tv_logout);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_tv_enter));
        // Confirming the exit dialog leads to LoginActivity.
        waitStarted(setting, LoginActivity.class);
        assertNull(GlobalInfo.userInfo);
        assertEquals("", Utils.readLocalInfo(app, "setting", "token"));
        assertEquals("", Utils.readLocalInfo(app, "setting", "autoLogin"));
        // No remaining session on the server belongs to this user, compared by identity, so logout
        // ended the session on the server and not only on the device.
        for (com.ixvavan.readbook.server.Store.Session s : server.store.sessions.values()) {
            assertTrue(s.user != user);
        }
    }

    @Test
    public void sharePageButtonsDriveTheSdkHelpers() {
        ShareActivity share = start(ShareActivity.class, null);
        share.findViewById(R.id.btn_qq).performClick();
        // Each helper writes its result into tv_info asynchronously, so the test waits for the
        // expected content after each button.
        waitFor(() -> text(share, R.id.tv_info).contains("\"openid\""));
        share.findViewById(R.id.btn_qq_info).performClick();
        waitFor(() -> text(share, R.id.tv_info).contains("QQ用户"));
        share.findViewById(R.id.btn_wb).performClick();
        waitFor(() -> text(share, R.id.tv_info).startsWith("uid: "));
        assertTrue(text(share, R.id.tv_info).contains("access_token: 2.00"));
        // The WeChat button and the three share buttons are clicked in turn. After the main looper
        // runs the posted work, tv_info must still show the Weibo login result.
        for (int id : new int[]{R.id.btn_wx, R.id.btn_wx_share, R.id.btn_qq_share, R.id.btn_wb_share}) {
            share.findViewById(id).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(text(share, R.id.tv_info).startsWith("uid: "));
        // the Weibo share went to the SDK's share handler
        Object weibo = ReflectionHelpers.getField(WbUtils.getInstance(), "shareHandler");
        WeiboMultiMessage sent = ReflectionHelpers.getField(weibo, "message");
        assertTrue(sent.textObject.text.contains("示例用户"));
    }

    /**
     * Sends a GET request and requires status 200. It then reads the whole body in 4096-byte
     * chunks; the loop stops when read returns -1 at the end of the stream.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
