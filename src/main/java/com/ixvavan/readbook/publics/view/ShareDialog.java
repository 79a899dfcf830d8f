/*
 * Shows a bottom sheet with five share targets and a cancel button. The targets are built only
 * once the tab row's width is known, because creatShareView divides that width into five equal
 * tiles. Tapping a tile passes one of the SHARE_ constants to UpdateUi and leaves the dialog open.
 * Cancel and the back key close it through DialogUtils.closeShareDialog.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.OnLayoutWidthHeihtListener;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;

public class ShareDialog extends Dialog implements android.view.View.OnClickListener{
    /**
     * Values 1 to 5 are sent to UpdateUi.updateUI, one per tile.
     */
    public static final int SHARE_WEXIN=1;
    public static final int SHARE_WEXINF=2;
    public static final int SHARE_QQ=3;
    public static final int SHARE_QQZONE=4;
    public static final int SHARE_WEIBO=5;

    private UpdateUi uu;
    private LinearLayout llTab;
    private TextView tvCancel;
    private Context context;
    /**
     * Width of llTab as reported to the layout listener. It is 0 until then, and creatShareView
     * sizes every tile from it.
     */
    private int mWidth;
    public ShareDialog(Context context, UpdateUi uu) {
        super(context, R.style.MyDialog);
        this.uu = uu;
        this.context=context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            DialogUtils.closeShareDialog();
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,context, R.color.white);
        setContentView(R.layout.dialog_share);
        // Set after setContentView: the sheet spans the screen width at the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        llTab = (LinearLayout) findViewById(R.id.dialog_share_ll_tab);
        tvCancel = (TextView)findViewById(R.id.dialog_share_tv_cancel);
        Utils.getWidthAndHeight(llTab, new OnLayoutWidthHeihtListener() {

            @Override
            public void onLayout(int width, int height) {
                // Stored before any tile is created, since each creatShareView call reads mWidth.
                mWidth=width;
                llTab.addView(creatShareView("微信", R.drawable.icon_share_wx,SHARE_WEXIN));
                llTab.addView(creatShareView("朋友圈", R.drawable.icon_share_wxf,SHARE_WEXINF));
                llTab.addView(creatShareView("QQ", R.drawable.icon_share_qq,SHARE_QQ));
                llTab.addView(creatShareView("空间", R.drawable.icon_share_qqzone,SHARE_QQZONE));
                llTab.addView(creatShareView("微博", R.drawable.icon_share_wb,SHARE_WEIBO));
            }
        });
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only cancel is registered with this listener; the tiles use their own listener in
        // creatShareView.
        if(Utils.isNotFastDoubleClick()){
            DialogUtils.closeShareDialog();
        }

    }

    /**
     * 构建一个显示view
     */
    public View creatShareView(String name,int iconRes,final int shareType){
        View view = View.inflate(getContext(), R.layout.item_share, null);
        // Example, with 10dp as 10 px: a 360 px row gives (360 - 10) / 5 - 10 = 60 px per tile.
        // Adding the 5dp margins on both sides makes 70 px, so five tiles fill 350 px. Integer
        // division drops any remainder.
        int w=mWidth-Utils.dpToPx(getContext(), 10);
        w=w/5-Utils.dpToPx(getContext(), 10);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin=Utils.dpToPx(getContext(), 5);
        layoutParams.rightMargin=Utils.dpToPx(getContext(), 5);
        view.setLayoutParams(layoutParams);
        ImageView ivIcon=(ImageView) view.findViewById(R.id.item_share_iv_icon);
        ViewGroup.LayoutParams iconParams = ivIcon.getLayoutParams();
        // The icon is square and 10dp narrower than its tile, which is 50 px in the example above.
        iconParams.width = iconParams.height =w-Utils.dpToPx(getContext(), 10);
        ivIcon.setLayoutParams(iconParams);
        TextView tvName = (TextView) view.findViewById(R.id.item_share_tv_name);
        ivIcon.setImageResource(iconRes);
        tvName.setText(name);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tile click does not close the dialog; the caller decides what to do with
                // shareType.
                if(Utils.isNotFastDoubleClick()){
                    if(uu!=null){uu.updateUI(shareType);}
                }

            }
        });
        return  view;
    }
}
