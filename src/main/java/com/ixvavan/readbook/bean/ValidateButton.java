/*
 * The countdown thread works out the remaining seconds from the wall-clock start time rather than
 * by counting ticks, so a late wake-up does not stretch the 60 seconds. Each tick is posted to the
 * main thread, where show() writes the text. show() only touches the button while GlobalInfo.vb is
 * this instance.
 */
package com.ixvavan.readbook.bean;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixvavan.readbook.publics.util.GlobalInfo;

/**
 * 获取短信验证码按钮的 60 秒倒计时：getRunTime() 开始计时，每秒把剩余秒数写进 GlobalInfo.remainTime
 * 和所绑定的 TextView（setButton 可换到新界面的按钮）；到时后恢复按钮文字并允许再次获取。
 */
public class ValidateButton {
    private static final int TOTAL = 60;
    /**
     * Bound to the main looper, so show() runs on the UI thread even though the countdown thread
     * posts to it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView button;
    private long startTime;
    private volatile boolean running = false;
    private Thread thread;

    /** 绑定显示倒计时的按钮 */
    public void setButton(TextView button) {
        this.button = button;
        show();
    }

    /** 开始计时 */
    public void getRunTime() {
        // startTime is set before the thread starts, so getTime() counts from this call and the
        // first tick shows 60.
        startTime = System.currentTimeMillis();
        running = true;
        GlobalInfo.validataButtonTag = false;
        GlobalInfo.remainTime = TOTAL;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    // Example: 2500 ms after the start, 2500 / 1000 is 2 and left is 58. From
                    // 60000 ms on, left is 0 or less and the loop ends after one last update.
                    int left = TOTAL - (int) (getTime() / 1000);
                    if (left <= 0) {
                        running = false;
                        GlobalInfo.remainTime = 0;
                        GlobalInfo.validataButtonTag = true;
                    } else {
                        GlobalInfo.remainTime = left;
                    }
                    // Posted on both branches, so the final tick also reaches the UI and puts back
                    // the plain text.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            show();
                        }
                    });
                    // The sleep is skipped after the last tick, so the thread ends at once.
                    if (running) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // An interrupt from stopButtonThread ends the thread without a final
                            // UI update; remainTime and validataButtonTag keep their last values.
                            return;
                        }
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** 已经过的毫秒数 */
    public long getTime() {
        // Before the first getRunTime the elapsed time is 0.
        if (startTime == 0) {
            return 0;
        }
        return System.currentTimeMillis() - startTime;
    }

    /** 停止计时 */
    public void stopButtonThread() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void show() {
        if (button == null) {
            return;
        }
        // Both branches require GlobalInfo.vb to be this, so an instance not stored there never
        // changes its button.
        if (GlobalInfo.vb == this && GlobalInfo.remainTime > 0 && !GlobalInfo.validataButtonTag) {
            button.setText("获取验证码（" + GlobalInfo.remainTime + "）");
        } else if (GlobalInfo.vb == this) {
            button.setText("获取验证码");
        }
    }
}
