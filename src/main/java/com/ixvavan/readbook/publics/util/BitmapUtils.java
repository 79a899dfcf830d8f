/*
 * Image helpers built on Universal Image Loader, ZXing and Canvas. Every loader-based method first
 * calls initImageLoader, so the global loader gets default settings from the application context
 * before any display, size query or cache clearing. Network addresses pass through
 * Utils.setImageUrl before display, and images are cached in memory and on disk. The QR, thumbnail
 * and round-crop helpers work on bitmaps only and use no loader state.
 */
package com.ixvavan.readbook.publics.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvavan.readbook.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片：通过 Universal Image Loader 加载网络图片（含圆形头像），图片缓存的大小与清除，二维码图片，
 * 分享缩略图和圆形裁剪。
 */
public class BitmapUtils {
    /** 分享缩略图的最大边长（微信缩略图须小于 32KB） */
    private static final int THUMB_SIZE = 120;

    /** 初始化图片加载器（只做一次） */
    public static void initImageLoader(Context context) {
        // This check stops a second call from re-initializing a loader that is already configured.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * One resource serves as the placeholder for loading, failure and an empty address alike.
     */
    private static DisplayImageOptions options(int imgRes) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(imgRes).showImageOnFail(imgRes).showImageForEmptyUri(imgRes).build();
    }

    /** 加载网络图片，加载中、失败和无地址时显示 imgRes（0 为不显示） */
    public static void setHttpImage(String url, ImageView imageView, int imgRes, ImageLoadingListener listener) {
        initImageLoader(imageView.getContext());
        ImageLoader.getInstance().displayImage(Utils.setImageUrl(url), imageView, options(imgRes), listener);
    }

    /** 加载网络图片，默认图为书籍封面 */
    public static void setHttpImage(String url, ImageView imageView, ImageLoadingListener listener) {
        setHttpImage(url, imageView, R.drawable.icon_defulat_book, listener);
    }

    /** 加载圆形头像，默认图为默认头像 */
    public static void setIMHeadImage(String url, ImageView imageView) {
        initImageLoader(imageView.getContext());
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.icon_head_default).showImageOnFail(R.drawable.icon_head_default)
                .showImageForEmptyUri(R.drawable.icon_head_default).displayer(new CircleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(Utils.setImageUrl(url), imageView, options);
    }

    /** 图片缓存占用的字节数 */
    public static long getCacheSize(Context context) {
        initImageLoader(context);
        // Only the disk cache directory is measured. The memory cache is not counted.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        return dirSize(dir);
    }

    /**
     * Recursive sum of file lengths. A null or missing entry counts as 0, and a directory whose
     * listing returns null adds nothing.
     */
    private static long dirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += dirSize(f);
            }
        }
        return size;
    }

    /** 清除内存和磁盘中的图片缓存 */
    public static void clearImageloaderCache(Context context) {
        initImageLoader(context);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /** 生成 content 的二维码图片，logo 不为 null 时画在中间 */
    public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // The quiet zone is set to one module instead of the writer's default, so the code
            // fills more of the bitmap.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Each matrix cell becomes one opaque black or white pixel in row-major order: pixel
            // (x, y) is stored at y * width + x.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // The logo is a centred square one fifth of the shorter side. For example, 500x400
                // gives 80, drawn from (210,160) to (290,240).
                int size = Math.min(width, height) / 5;
                Canvas canvas = new Canvas(bitmap);
                Rect dst = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
                canvas.drawBitmap(logo, null, dst, null);
            }
            return bitmap;
        } catch (Exception e) {
            // Any exception is printed and null is returned, so callers must handle a missing
            // bitmap.
            e.printStackTrace();
            return null;
        }
    }

    /** isLimit 为 true 时缩成分享用的缩略图（最大边 THUMB_SIZE），否则原样返回 */
    public static Bitmap limitBitmap(Bitmap bitmap, boolean isLimit) {
        if (bitmap == null || !isLimit) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // An image already within THUMB_SIZE on both sides is returned as is, not copied.
        if (w <= THUMB_SIZE && h <= THUMB_SIZE) {
            return bitmap;
        }
        // A single scale is applied, set by the tighter side. For example, 600x300 gives min(0.2,
        // 0.4) = 0.2 and a 120x60 result.
        float scale = Math.min((float) THUMB_SIZE / w, (float) THUMB_SIZE / h);
        // Math.max keeps each side at least 1 pixel. For example, 1200x5 becomes 120x1 instead of
        // 120x0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }

    /** 裁成圆形（取中间的正方形） */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The crop uses the largest centred square. For example, 300x200 gives size 200 and a
        // source rect from (50,0) to (250,200).
        int size = Math.min(w, h);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The circle is drawn first as a mask. SRC_IN then keeps source pixels only where the
        // circle is opaque, so swapping these two draws would lose the crop.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect src = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
        return out;
    }
}
