/*
 * A sample book screen that looks up its views and fills only the second name line. The other
 * views keep the content the layout gives them.
 */
package com.ixvavan.readbook.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.publics.util.Utils;

public class ExamplesActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivIcon;

    private TextView tvName;

    private TextView tvAuthor;

    private TextView tvDes;

    private ImageView ivOtherIcon;

    private TextView tvOtherName;

    private TextView tvLook;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_examples;
    }

    @Override
    protected void initView() {
        ivIcon = (ImageView) findViewById(R.id.examples_iv_icon);
        ivOtherIcon = (ImageView) findViewById(R.id.examples_iv_otherIcon);
        tvName = (TextView) findViewById(R.id.examples_tv_name);
        tvAuthor = (TextView) findViewById(R.id.examples_tv_author);
        tvDes = (TextView) findViewById(R.id.examples_tv_des);
        tvLook = (TextView) findViewById(R.id.examples_tv_look);
        tvOtherName = (TextView) findViewById(R.id.examples_tv_otherName);

        // Only the look button gets a click listener.
        tvLook.setOnClickListener(this);
        // The second name line is a fixed label, followed by 赠送 appended in the text_light color
        // through Utils.getTextByColor.
        tvOtherName.setText("苏东坡肉同学 ");
        tvOtherName.append(Utils.getTextByColor(this, "赠送", R.color.text_light, null));
    }

    @Override
    public void onClick(View v) {
        if (!Utils.isNotFastDoubleClick()) {

        }
    }
}
