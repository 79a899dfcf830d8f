// Stand-in for the device camera where the host has none (Robolectric, a device without a camera):
// it hands ScanBarCodeActivity preview frames in the camera's NV21 layout (the luminance plane,
// then neutral chroma), made from the picture held in front of it with show(Bitmap). With no
// picture in front of it, it delivers no frame.
package com.ixvavan.readbook.publics.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public final class CameraStandIn {
    private static byte[] frame;
    private static int width;
    private static int height;
    private static Camera.PreviewCallback callback;

    private CameraStandIn() {
    }

    /** Holds a picture in front of the camera (null takes it away). */
    public static synchronized void show(Bitmap picture) {
        frame = null;
        if (picture != null) {
            width = picture.getWidth();
            height = picture.getHeight();
            int[] pixels = new int[width * height];
            picture.getPixels(pixels, 0, width, 0, 0, width, height);
            frame = new byte[width * height * 3 / 2];
            for (int i = 0; i < frame.length; i++) {
                if (i < pixels.length) {
                    int p = pixels[i];
                    frame[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
                } else {
                    frame[i] = (byte) 128;
                }
            }
        }
        deliver();
    }

    /** Like Camera.setOneShotPreviewCallback: the next frame goes to cb, on the main thread. */
    public static synchronized void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        callback = cb;
        deliver();
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    private static void deliver() {
        if (callback != null && frame != null) {
            final Camera.PreviewCallback cb = callback;
            final byte[] data = frame;
            callback = null;
            // About ten frames a second, as a slow preview would give.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Passes null as the Camera argument, where the framework passes the camera
                    // that took the frame.
                    cb.onPreviewFrame(data, null);
                }
            }, 100);
        }
    }
}
