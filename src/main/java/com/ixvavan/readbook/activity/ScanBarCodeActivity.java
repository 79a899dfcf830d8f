/*
 * Reads QR codes from camera preview frames, one frame at a time. Each call to onPreviewFrame
 * either re-arms the one-shot callback on the same frame source or ends the scan. The first
 * successful read opens BookSuccessActivity and finishes this screen. With a camera, the camera
 * lives as long as the preview surface: it is opened in surfaceCreated and released in
 * surfaceDestroyed. Without a camera, onResume and onPause arm and disarm CameraStandIn instead.
 */
package com.ixvavan.readbook.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.publics.camera.CameraStandIn;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 扫一扫：从相机预览帧中识别二维码，把识别出的地址交给 BookSuccessActivity {url} 领取书籍。
 * 没有相机的设备上，预览帧由 CameraStandIn 提供。
 */
public class ScanBarCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private SurfaceView svPreview;
    private Camera camera;
    /**
     * Set once a code has been read, so frames that arrive afterwards are ignored and the next
     * screen is opened only once.
     */
    private boolean decoded = false;
    /**
     * A single reader serves every frame; decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_scan_bar_code;
    }

    @Override
    protected void initView() {
        svPreview = get(R.id.scan_sv_preview);
        svPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 没有相机时由替身提供画面；有相机时等预览界面建好后再打开
        if (Camera.getNumberOfCameras() == 0) {
            CameraStandIn.setOneShotPreviewCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The CameraStandIn callback is cleared even on devices that have a camera, so a paused
        // screen never receives a frame from it.
        CameraStandIn.setOneShotPreviewCallback(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            camera = Camera.open();
            // Only the on-screen preview is rotated; the frame bytes handed to onPreviewFrame keep
            // the sensor's orientation and the preview size as reported.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // The one-shot callback is armed after startPreview, so exactly one frame is
            // delivered; onPreviewFrame asks for the next frame after each failed decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
            // If Camera.open() itself threw, camera is still null and releaseCamera does nothing;
            // if a later step threw, the opened camera is released.
            releaseCamera();
            Utils.Toast(getApplicationContext(), "无法打开相机");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopPreview so no frame reaches onPreviewFrame after
            // release; camera is set to null so a second call does nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 每一帧识别一次，识别不出就再要下一帧；识别出后打开领取页并关闭扫描页。
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoded || isFinishing()) {
            return;
        }
        int width, height;
        // A null camera means the frame came from CameraStandIn, so its width and height are used
        // in place of a preview size.
        if (cam != null) {
            Camera.Size size = cam.getParameters().getPreviewSize();
            width = size.width;
            height = size.height;
        } else {
            width = CameraStandIn.getWidth();
            height = CameraStandIn.getHeight();
        }
        String text = decode(data, width, height);
        // No code was found, so one more frame is requested from the same source; this repeats
        // until a code is read or the screen is finishing.
        if (Utils.strNullMeans(text)) {
            if (cam != null) {
                cam.setOneShotPreviewCallback(this);
            } else {
                CameraStandIn.setOneShotPreviewCallback(this);
            }
            return;
        }
        // The flag is set before navigating so that any frame already in flight returns at once.
        decoded = true;
        Utils.Log("scan = " + text);
        Bundle bundle = new Bundle();
        bundle.putString("url", text);
        IntentUtils.goTo(this, BookSuccessActivity.class, bundle);
        CacheActivityManager.finishSingleActivity(this);
    }

    private String decode(byte[] data, int width, int height) {
        try {
            // The crop rectangle is the whole frame with no horizontal flip, and the leading
            // width*height bytes are read as luminance; for example, a 640x480 frame uses its
            // first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                    0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset runs in finally so that nothing left from one attempt carries into the
            // next frame.
            reader.reset();
        }
    }
}
