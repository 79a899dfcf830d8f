/*
 * The album detail screen pairs each request with its own success and fail callbacks: detail,
 * messages and collect. The share dialog is shown and cancelled by its own methods, and each of
 * the five share targets has one method.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.AlbumDetailPresenter;

/**
 * 专辑详情页，AlbumDetailPresenter 通过它回报详情、留言、收藏和分享的结果。
 */
public interface AlbumDetailView {
    void setPersenter(AlbumDetailPresenter persenter);

    void getAlbumDetail();

    void onSuccess();

    void onFail();

    void getAlbumMsg();

    void msgOnSuccess();

    void msgOnFail();

    void collect();

    void collectOnSuccess();

    void collectOnFail();

    void showShareDialog();

    void cancelShareDialog();

    void shareWeiXin();

    void shareWeiXinF();

    void shareQQ();

    void shareQQZone();

    void shareWeiBo();
}
