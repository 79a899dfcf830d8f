/*
 * Shows the current user's face and nickname and opens one screen for each entry. initView only
 * finds the views and wires the listeners. The user data is read from GlobalInfo.userInfo in
 * onResume, so it is refreshed each time the tab comes back. Clicks pass through a double-click
 * check before a switch on the view id picks the activity.
 */
package com.ixvavan.readbook.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.CouponListActivity;
import com.ixvavan.readbook.activity.DownLoadActivity;
import com.ixvavan.readbook.activity.MsgActivity;
import com.ixvavan.readbook.activity.MyAccountActivity;
import com.ixvavan.readbook.activity.MyCollectionActivity;
import com.ixvavan.readbook.activity.MyInfoActivity;
import com.ixvavan.readbook.activity.SettingActivity;
import com.ixvavan.readbook.bean.UserInfo;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 我的: the logged-in user's head image and nickname, and the entries to the user's own screens.
 * HomeActivity shows this tab only when logged in.
 */
public class FragmentMy extends BaseFragment implements View.OnClickListener {

    /**
     * Found once in initView and reused. onResume depends on initView having run, which
     * BaseFragment ensures by inflating in onCreateView before the fragment resumes.
     */
    private ImageView ivHead;
    private TextView tvNickname;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_my;
    }

    @Override
    protected void initView(View layout) {
        ivHead = (ImageView) layout.findViewById(R.id.iv_head_my);
        tvNickname = (TextView) layout.findViewById(R.id.tv_nickname_my);
        layout.findViewById(R.id.rl_head_my).setOnClickListener(this);
        layout.findViewById(R.id.tv_account_my).setOnClickListener(this);
        layout.findViewById(R.id.tv_collect_my).setOnClickListener(this);
        layout.findViewById(R.id.tv_coupon_my).setOnClickListener(this);
        layout.findViewById(R.id.tv_download_my).setOnClickListener(this);
        layout.findViewById(R.id.tv_msg_my).setOnClickListener(this);
        layout.findViewById(R.id.tv_setting_my).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown again on every return: MyInfoActivity may have changed the face or nickname.
        UserInfo userInfo = GlobalInfo.userInfo;
        // GlobalInfo.userInfo can be null even though the tab is meant for logged-in users, so
        // both cases are handled.
        if (userInfo != null) {
            tvNickname.setText(Utils.getFitStr(userInfo.getNickname()));
            // icon_head_default is passed to setHttpImage; it is the same image this tab shows
            // when no user is present.
            BitmapUtils.setHttpImage(userInfo.getFace(), ivHead, R.drawable.icon_head_default, null);
        } else {
            tvNickname.setText("");
            ivHead.setImageResource(R.drawable.icon_head_default);
        }
    }

    @Override
    public void onClick(View v) {
        // When Utils.isNotFastDoubleClick returns false, the click is dropped before any screen
        // opens.
        if (!Utils.isNotFastDoubleClick()) {
            return;
        }
        // Each case opens one activity by class with no extras; an id not listed here does
        // nothing.
        switch (v.getId()) {
            case R.id.rl_head_my:// 个人资料
                IntentUtils.goTo(activity, MyInfoActivity.class);
                break;
            case R.id.tv_account_my:// 我的阅读币
                IntentUtils.goTo(activity, MyAccountActivity.class);
                break;
            case R.id.tv_collect_my:// 我的收藏
                IntentUtils.goTo(activity, MyCollectionActivity.class);
                break;
            case R.id.tv_coupon_my:// 我的赠书
                IntentUtils.goTo(activity, CouponListActivity.class);
                break;
            case R.id.tv_download_my:// 我的下载
                IntentUtils.goTo(activity, DownLoadActivity.class);
                break;
            case R.id.tv_msg_my:// 我的消息
                IntentUtils.goTo(activity, MsgActivity.class);
                break;
            case R.id.tv_setting_my:// 设置
                IntentUtils.goTo(activity, SettingActivity.class);
                break;
        }
    }
}
