/*
 * Process-wide mutable state held in static fields: hosts, request header values, the session
 * cookie, the logged-in user, purchase data, the SMS countdown and the bottom audio bar. Nothing
 * is synchronized, so readers see whatever the last writer stored. init resets only the user and
 * playback fields. It leaves hosts, header values, VERSION and appInfo untouched.
 */
package com.ixvavan.readbook.publics.util;

import com.ixvavan.readbook.bean.AppInfo;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.AudioPlaySave;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.UserInfo;
import com.ixvavan.readbook.bean.ValidateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局信息：服务器地址、请求头、登录用户、验证码倒计时、音频播放状态等（全部静态）。
 */
public class GlobalInfo {
    /** 服务器地址；InitActivity 按 publish_environment 改写，其它值保留此默认（本机的后台替身）。 */
    public static String base_url = "http://127.0.0.1:8080";
    /** 请求头 app_key */
    public static String HTTP_APP_KEY = "readbook";
    /** 请求头 app_imei / app_os_ver */
    public static String phoneimei = "";
    public static String sdkver = "";
    /** 应用版本名 */
    public static String VERSION = "";
    /** 会话 Cookie（PHPSESSID） */
    public static String Cookies = "";
    /** 网络请求标志：每个请求开始时置 true，清掉后等待中的请求不再回调 */
    public static boolean HttpThread = false;

    /** 启动时 /home/init 的应用信息 */
    public static AppInfo appInfo;
    /** 登录用户，未登录为 null */
    public static UserInfo userInfo;
    /** 阅读币余额 */
    public static double myCoin = 0;
    /** 充值下单信息 */
    public static double buyCoin = 0;
    public static double buyMoney = 0;
    public static String buyOrderId = "";

    /** 未登录时打开的赠书码 / 书籍链接，登录后再处理 */
    public static String gifiCode = "";
    public static String bookId = "";

    /** 短信验证码倒计时：可否再次获取、剩余秒数、倒计时按钮 */
    public static boolean validataButtonTag = true;
    public static int remainTime = 0;
    public static ValidateButton vb;

    /** 首页底部音频条的状态 */
    public static boolean isAudio = false;
    public static ArrayList<AudioHearInfo> aBookHearInfos;
    public static BookDetail bookDetail;
    public static float speed = 1.0f;
    public static int audioPlayIndex = 0;
    /**
     * The list is created once and emptied in place by init, so any code holding the reference
     * sees it cleared rather than replaced.
     */
    public static List<AudioPlaySave> audioPlaySaveList = new ArrayList<AudioPlaySave>();

    /** 清除登录用户及其相关的全局状态（退出登录、退出应用时调用） */
    public static void init() {
        userInfo = null;
        Cookies = "";
        myCoin = 0;
        buyCoin = 0;
        buyMoney = 0;
        buyOrderId = "";
        gifiCode = "";
        bookId = "";
        // stopButtonThread is called before the button reference is dropped. The flag and
        // remaining seconds are then reset so a new code can be requested.
        if (vb != null) {
            vb.stopButtonThread();
            vb = null;
        }
        validataButtonTag = true;
        remainTime = 0;
        isAudio = false;
        aBookHearInfos = null;
        bookDetail = null;
        speed = 1.0f;
        audioPlayIndex = 0;
        audioPlaySaveList.clear();
    }

    /** 微信开放平台（换取 token、取用户资料）和微博开放平台（取用户资料）的主机；publish_environment 为 local 时 InitActivity 改为本机的后台替身 */
    public static String wx_api_url = "https://api.weixin.qq.com";
    public static String wb_api_url = "https://api.weibo.com";
}
