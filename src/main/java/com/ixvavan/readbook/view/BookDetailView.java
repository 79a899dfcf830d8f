/*
 * The book detail screen pairs detail, messages and collect each with a request and its success
 * and fail callbacks. getRecommendBook and getRecommendAlbum have no result callbacks here. Each
 * of the five share targets has one method.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.BookDetailPresenter;

/**
 * 书籍详情页，BookDetailPresenter 通过它回报详情、留言、收藏和分享的结果。
 */
public interface BookDetailView {
    void setPersenter(BookDetailPresenter persenter);

    void getBookDetail();

    void onSuccess();

    void onFail();

    void getBookMsg();

    void msgOnSuccess();

    void msgOnFail();

    void getRecommendBook();

    void getRecommendAlbum();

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
