/*
 * Builds Weibo SDK share payloads (text, image, webpage, multi-image and video) through one lazily
 * created shared instance. Text, image and webpage objects are filled from the caller's arguments.
 * Multi-image and video objects point at fixed file names under the app's external files
 * directory. Each builder returns a new SDK object, and the class keeps no state between calls
 * apart from the instance itself.
 */
package com.ixvavan.readbook.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class WbObject {

    /**
     * Stays null until the first getInstance call, then holds the one instance that later calls
     * return.
     */
    public static WbObject wbObject ;

    private WbObject(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call; the
     * constructor is private, so this is the only way to get one.
     */
    public static WbObject getInstance(){
        if(wbObject==null){
            wbObject = new WbObject() ;
        }
        return wbObject ;
    }

    /**
     * 创建多媒体（文本）消息对象。
     *
     * @return 多媒体（文本）消息对象。
     */
    public TextObject getTextObj(String sharedText, String title, String actionUrl) {
        TextObject textObject = new TextObject();
        textObject.text = sharedText;
        textObject.title = title;
        textObject.actionUrl = actionUrl;
        return textObject;
    }

    /**
     * 创建多媒体（图片）消息对象。
     *
     * @return 多媒体（图片）消息对象。
     */
    public ImageObject getImageObj(Context context , Bitmap bm) {
        ImageObject imageObject = new ImageObject();
        // The bitmap goes straight to the SDK's setImageObject; the context parameter is not read.
        imageObject.setImageObject(bm);
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    public WebpageObject getWebpageObj(Context context , Bitmap bm , String title,String des,String actionUrl,String defaultText) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is generated on each call, so two webpage objects built from identical
        // arguments still get different identify values.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title ;
        mediaObject.description = des ;
        mediaObject.setThumbImage(bm);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = defaultText;
        return mediaObject;
    }

    /**
     * 创建多媒体（多图）消息对象。
     *
     * @return 多媒体（多图）消息对象。
     */
    public MultiImageObject getMultiImageObject(Context context) {
        MultiImageObject multiImageObject = new MultiImageObject();

        // Each path is built by concatenating the external files directory with a fixed file name;
        // nothing here checks that the file exists, and the list keeps the order in which the
        // paths are added.
        ArrayList<Uri> pathList = new ArrayList<Uri>();
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/aaa.png")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/bbbb.jpg")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/ccc.JPG")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/ddd.jpg")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/fff.jpg")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/ggg.JPG")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/eee.jpg")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/hhhh.jpg")));
        pathList.add(Uri.fromFile(new File(context.getExternalFilesDir(null)+"/kkk.JPG")));
        multiImageObject.setImageList(pathList);
        return multiImageObject;
    }

    /**
     * 创建多媒体（视频）消息对象。
     *
     * @return 多媒体（视频）消息对象。
     */
    public VideoSourceObject getVideoObject(Context context) {
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        // Uses the same directory-plus-fixed-name construction as the multi-image list, with one
        // video file.
        videoSourceObject.videoPath = Uri.fromFile(new File(context.getExternalFilesDir(null)+"/eeee.mp4"));
        return videoSourceObject;
    }
}
