/*
 * Countdown timer that reports its progress as app broadcasts. Each tick sends the remaining
 * milliseconds under the extra "times", and the finish sends a separate close action. Receivers
 * must register for both action strings to follow a countdown and see it end.
 */
package com.ixvavan.readbook.bean;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

/**
 * CountDownTimer中有两个变量
 * millisInFuture:用来控制计时长度,时间到onFinish()将被调用
 * countDownInterval:用来控制获取时间的间隔，回调onTick(long millisUntilFinished)函数
 */

public class TimePiece extends CountDownTimer {
    private Context mContext;

    /**
     * @param millisInFuture    表示以毫秒为单位 倒计时的总数
     *                          <p>
     *                          例如 millisInFuture=1000 表示1秒
     * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
     *                          <p>
     *                          例如: countDownInterval =1000 ; 表示每1000毫秒
     *                          调用一次onTick()
     */
    public TimePiece(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Stores the context that both callbacks broadcast through; the two-argument constructor
     * leaves it null.
     */
    public TimePiece(long millisInFuture, long countDownInterval, Context context) {
        super(millisInFuture, countDownInterval);
        this.mContext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //每隔countDownInterval毫秒会回调一次onTick()方法
        Intent intent = new Intent();
        intent.setAction("com.ixvavan.readbook.home.timingupdate");
        // For a timer of 60000 ms with a 1000 ms interval, times counts down from about 60000
        // toward 0 in steps of roughly 1000 ms.
        intent.putExtra("times", millisUntilFinished);
        mContext.sendBroadcast(intent);
    }

    @Override
    public void onFinish() {
        //计时结束时，回调onFinish()方法
        Intent intent = new Intent();
        intent.setAction("com.ixvavan.readbook.home.timingclose");
        mContext.sendBroadcast(intent);
    }
}
