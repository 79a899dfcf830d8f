/*
 * Binds one audio episode (AudioHearInfo) in a download list: title, duration, a status text and a
 * selection mark, inside a swipe-to-delete row. Four varargs drive it: uu for status-text and
 * selection taps, deleteUu for delete, itemClickUU for content taps, and an Integer type. update
 * rebinds every listener with the current position and turns getDownloadState() into a status
 * label and color, adding a percentage while downloading. The OnProgressListener callbacks are all
 * empty, so the row changes only when update runs again.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.pinterface.OnProgressListener;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

public class DowningHolder extends BaseViewHolder<AudioHearInfo> implements
        OnProgressListener {
    public TextView tvName, tvTime, tvDown;
    public ImageView ivChoose;
    public DeleteHorizontalScrollView deleteHorizontalScrollView;
    public LinearLayout llDelete, llContent;
    /**
     * uu is called both by the status text and by the selection mark, so its receiver gets the
     * same position for either tap.
     */
    public UpdateUi uu, deleteUu;
    private UpdateUi itemClickUU;
    // when not 0 the download state text is hidden
    public int type = 0;

    public DowningHolder(View layout, Object... objects) {
        super(layout);
        tvName = (TextView) layout.findViewById(R.id.item_downing_tv_title);
        tvTime = (TextView) layout.findViewById(R.id.item_downing_tv_author);
        tvDown = (TextView) layout.findViewById(R.id.item_downing_tv_money);
        ivChoose = (ImageView) layout.findViewById(R.id.item_downing_tv_choose);
        deleteHorizontalScrollView = (DeleteHorizontalScrollView) layout.findViewById(R.id.item_downing_dsv_content);
        llDelete = (LinearLayout) layout.findViewById(R.id.item_downing_ll_delete);
        llContent = (LinearLayout) layout.findViewById(R.id.item_downing_ll_content);
        // Indexes 0 to 3 are read, so fewer than four varargs throws
        // ArrayIndexOutOfBoundsException, and objects[3] is unboxed, so it must be a non-null
        // Integer.
        uu = (UpdateUi) objects[0];
        deleteUu = (UpdateUi) objects[1];
        itemClickUU = (UpdateUi) objects[2];
        type = (Integer) objects[3];
        Utils.setTextViewDrawableLeft(tvTime, 14, 14, 8, R.drawable.icon_down_time);
    }

    @Override
    public void update(final AudioHearInfo entity, final int position, int count) {
        // type is fixed at construction, so a holder that hides the status text never needs to
        // show it again.
        if (type != 0) {
            tvDown.setVisibility(View.GONE);
        }
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick() && deleteUu != null) {
                    deleteUu.updateUI(position);
                }
            }
        });
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick() && deleteHorizontalScrollView.isCanClick() && itemClickUU != null) {
                    itemClickUU.updateUI(position);
                }
            }
        });
        tvName.setText(Utils.getFitStr(entity.getTitle()));
        // Concatenating with "" yields a String whatever Utils.formatTime returns.
        tvTime.setText("" + Utils.formatTime(entity.getDuration()));
        tvDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uu must be non-null here. Unlike the other listeners, this one has no null check
                // and no isNotFastDoubleClick guard.
                if (deleteHorizontalScrollView.isCanClick()) {
                    uu.updateUI(position);
                }
            }
        });
        // A state outside these six cases leaves the text and color the recycled row had before.
        switch (entity.getDownloadState()) {
            case DownLoaderManger.STATE_START:
                tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                tvDown.setText("开始下载");
                break;
            case DownLoaderManger.STATE_WAITING:
                tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                tvDown.setText("准备下载");
                break;
            case DownLoaderManger.STATE_DOWNLOADING:
                tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                tvDown.setText("下载中");
                // The size check avoids division by zero, and 100L makes the product long.
                // Example: 2500 of 10000 gives 250000 / 10000 = 25, shown as 下载中25%; integer
                // division truncates 999 of 1000 to 99.
                if (entity.getSize() > 0) {
                    tvDown.append(entity.getFinished() * 100L / entity.getSize() + "%");
                }
                break;
            case DownLoaderManger.STATE_PAUSED:
                // Paused is the only state drawn in text_light instead of the theme color.
                tvDown.setTextColor(getContext().getResources().getColor(R.color.text_light));
                tvDown.setText("已暂停，点击继续下载");
                break;
            case DownLoaderManger.STATE_DOWNLOADED:
                tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                tvDown.setText("下载完毕");
                break;
            case DownLoaderManger.STATE_ERROR:
                tvDown.setTextColor(getContext().getResources().getColor(R.color.color_main_theme));
                tvDown.setText("下载失败");
                break;
            default:
                break;
        }
        // Toggles the entity's own flag, so the selection survives recycling and is redrawn by
        // setSelected below.
        ivChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick() && deleteHorizontalScrollView.isCanClick()) {
                    entity.setSelector(!entity.isSelector());
                    if (uu != null) {
                        uu.updateUI(position);
                    }
                }
            }
        });
        // Runs on every bind so a recycled mark shows this entity's flag, not the previous one's.
        ivChoose.setSelected(entity.isSelector());
    }

    @Override
    public void onPrepare(AudioHearInfo bean) {

    }

    @Override
    public void onStart(AudioHearInfo bean) {

    }

    @Override
    public void onProgress(AudioHearInfo bean) {
    }

    @Override
    public void onStop(AudioHearInfo bean) {
    }

    @Override
    public void onFinish(AudioHearInfo bean) {
    }

    @Override
    public void onError(AudioHearInfo bean) {
    }

    @Override
    public void onDelete(AudioHearInfo bean) {

    }
}
