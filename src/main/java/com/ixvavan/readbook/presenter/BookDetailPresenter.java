/*
 * Drives a book detail screen: it pairs a BookDetailView with its own BookDetailMode, fills the
 * mode's book id and category from the launching Intent, then loads the book detail and its
 * leave-messages in background tasks, toggles the favorite flag, fetches a share URL and hands the
 * book to the WeChat, QQ and Weibo share helpers. Results reach the view only through callbacks
 * such as onSuccess, msgOnSuccess and collectOnSuccess, after which the view pulls data back
 * through getInfo and getList. setIntent must run before the loads, because they send
 * mode.getId(), and getBookDetail must have succeeded before creatShare, which reads
 * getInfo().getHear().
 */
package com.ixvavan.readbook.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.InitActivity;
import com.ixvavan.readbook.async.BookDetailAsync;
import com.ixvavan.readbook.async.BookMsgAsync;
import com.ixvavan.readbook.async.CollectAsync;
import com.ixvavan.readbook.async.CreateShareAsync;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.bean.LeaveMsg;
import com.ixvavan.readbook.bean.WbObject;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.BookDetailMode;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.UrlUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.view.BookDetailView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.List;

public class BookDetailPresenter implements BasePresenter {

    private BookDetailView view;
    /**
     * Per-presenter state: book id, category id, loaded detail, message list, share URL and the
     * in-flight flag used by creatShare.
     */
    private BookDetailMode mode;

    public BookDetailPresenter(BookDetailView view) {
        /**
         * 绑定View
         */

        this.view = view;

        /**
         * 初始化Mode
         */
        mode = new BookDetailMode();

        // Registered last, after the mode exists, so any call the view makes back into the
        // presenter finds the mode in place.
        this.view.setPersenter(this);
    }

    public void getBookDetail(Context context) {
        // Resets the pending id that setIntent stores in GlobalInfo.bookId for a logged-out deep
        // link; getBookMsg resets it too.
        GlobalInfo.bookId = "";
        // Runs on the thread pool rather than the serial default of execute(), so this request and
        // getBookMsg can be in flight at once instead of queuing behind each other or behind the
        // collect and share tasks.
        new BookDetailAsync(true, mode.getId(), context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // A null result is the failure signal; on success the detail is stored before
                // onSuccess so the view reads the new data from getInfo.
                if (ob != null) {
                    mode.setBookDetail((BookDetail) ob);
                    view.onSuccess();
                } else {
                    view.onFail();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getBookMsg(Context context) {
        GlobalInfo.bookId = "";
        new BookMsgAsync(true, mode.getId(), context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    // The result is cast unchecked to a list of LeaveMsg; the view reads it back
                    // through getList after msgOnSuccess.
                    mode.setList((List<LeaveMsg>) ob);
                    view.msgOnSuccess();
                } else {
                    view.msgOnFail();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public int getId() {
        return mode.getId();
    }

    public int getCategory_id() {
        return mode.getCategory_id();
    }

    public BookDetail getInfo() {
        return mode.getBookDetail();
    }

    public List<LeaveMsg> getList() {
        return mode.getList();
    }

    /**
     * Handles two kinds of launch: a link carried as the Intent's data URI, or an internal start
     * with id and category_id extras.
     */
    public void setIntent(Intent intent, final Activity activity) {
        Uri uri = intent.getData();
        if (uri != null) {
            String url = uri.toString();
            Utils.Log("url = " + url);
            Utils.Log("host = " + uri.getHost());
            String id = UrlUtils.URLRequest(url).get("id");
            Utils.Log("id = " + id);
            // With no logged-in user the link's id is parked in GlobalInfo.bookId, InitActivity
            // starts with mode 1 and this activity is finished; the mode's id stays unset on this
            // path.
            if (GlobalInfo.userInfo == null) {
                GlobalInfo.bookId = id;
                Bundle bundle = new Bundle();
                bundle.putInt("mode", 1);
                IntentUtils.goTo(activity, InitActivity.class, bundle);
                CacheActivityManager.finishSingleActivity(activity);
            } else {
                // An "id" extra takes precedence over the id parsed from the link; a link without a
                // numeric id gives 0, which the server answers as an unknown book.
                mode.setId(intent.getIntExtra("id", id != null && id.matches("\\d{1,9}") ? Integer.parseInt(id) : 0));
                // On the link path category_id can only come from an extra, and it defaults to 0.
                mode.setCategory_id(intent.getIntExtra("category_id", 0));
            }

        } else {
            // Only extras that are present overwrite the mode, so a missing one leaves the mode's
            // initial value.
            if (intent.hasExtra("id")) {
                mode.setId(intent.getIntExtra("id", 0));
            }
            if (intent.hasExtra("category_id")) {
                mode.setCategory_id(intent.getIntExtra("category_id", 0));
            }
        }
    }

    /**
     * Toggles: favorite 1 removes the book from favorites, any other value adds it; before the
     * detail has loaded the call does nothing.
     */
    public void collect(Context context) {
        //收藏状态 0--未收藏 1--已收藏
        if (mode.getBookDetail() != null) {
            if (mode.getBookDetail().getFavorite() == 1) {
                delCollect(context);
            } else {
                addCollect(context);
            }
        }
    }

    public void addCollect(Context context) {
        // Plain execute() queues this task on AsyncTask's serial executor behind other execute()
        // calls.
        new CollectAsync(true, mode.getId(), 0, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    // Flipping the cached flag is what makes the next collect() call go the other
                    // way; add and remove both report collectOnSuccess, so the view must read
                    // getInfo().getFavorite() to tell them apart.
                    mode.getBookDetail().setFavorite(1);
                    view.collectOnSuccess();
                }else{
                    view.collectOnFail();
                }
            }
        }).execute();
    }

    public void delCollect(Context context) {
        new DelCollectAsync(true, mode.getId(), 0, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    // Mirrors addCollect, setting the cached flag back to 0 on success.
                    mode.getBookDetail().setFavorite(0);
                    view.collectOnSuccess();
                }else{
                    view.collectOnFail();
                }
            }
        }).execute();
    }

    public void showShareDialog(Context context) {
        DialogUtils.showShareDailog(context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The dialog passes the chosen target as a boxed number that the cast unboxes: 1
                // and 2 are the two WeChat targets, 3 QQ, 4 QQ Zone and 5 Weibo; any other value
                // is ignored.
                switch ((int) ob) {
                    case 1:
                        view.shareWeiXin();
                        break;
                    case 2:
                        view.shareWeiXinF();
                        break;
                    case 3:
                        view.shareQQ();
                        break;
                    case 4:
                        view.shareQQZone();
                        break;
                    case 5:
                        view.shareWeiBo();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Falls back to the bundled icon_history_book drawable when no cover bitmap is given, then
     * passes the result through BitmapUtils.limitBitmap with isLimit; the WeChat shares pass true
     * and Weibo passes false.
     */
    private Bitmap createBm(Activity activity, Bitmap bitmap, boolean isLimit) {
        return BitmapUtils.limitBitmap(bitmap == null ? BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_history_book) : bitmap, isLimit);
    }

    public void shareWX(Activity activity, Bitmap bitmap) {
        BookDetail bean = mode.getBookDetail();
        if (bean != null) {
            // Differs from shareWXF only in the last argument, 0 here and 1 there.
            WXUtils.getInstance().init(activity)
                    .shareWeb(mode.getUrl(), bean.getName(), bean.getIntro(), createBm(activity, bitmap, true), 0);
            // The dialog is dismissed only after the hand-off; with no detail loaded it stays open
            // and a toast is shown instead.
            view.cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }

    }

    public void shareWXF(Activity activity, Bitmap bitmap) {
        BookDetail bean = mode.getBookDetail();
        if (bean != null) {
            WXUtils.getInstance().init(activity)
                    .shareWeb(mode.getUrl(), bean.getName(), bean.getIntro(), createBm(activity, bitmap, true), 1);
            view.cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }

    }

    public void shareQQ(Activity activity) {
        BookDetail bean = mode.getBookDetail();
        if (bean != null) {
            String summary = bean.getIntro();
            // Intros over 50 characters are cut to their first 51: an 80-character intro becomes
            // 51 characters, while one of exactly 50 is sent whole.
            if (summary != null && summary.length() > 50) {
                summary = summary.substring(0, 51);
            }

            // The listener's callbacks are empty, so the QQ result is not reported back to the
            // view; shareQQZone differs only in passing true as the sixth argument.
            QQUtils.getInstance().init(activity)
                    .shareDefault(bean.getName(), mode.getUrl(), summary, bean.getImage(), Utils.getAppName(activity), false, false, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            view.cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }

    }


    public void shareQQZone(Activity activity) {
        BookDetail bean = mode.getBookDetail();
        if (bean != null) {
            String summary = bean.getIntro();
            if (summary != null && summary.length() > 50) {
                summary = summary.substring(0, 51);
            }

            QQUtils.getInstance().init(activity)
                    .shareDefault(bean.getName(), mode.getUrl(), summary, bean.getImage(), Utils.getAppName(activity), true, false, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            view.cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }

    }

    public void shareWeiBo(Activity activity, Bitmap bitmap) {
        BookDetail bean = mode.getBookDetail();
        if (bean != null) {

            // One bitmap, built without the size limit, is shared by the webpage and image
            // objects, and the text, image and webpage objects go out together in a single
            // multi-message.
            Bitmap _bitmap = createBm(activity, bitmap, false);
            WebpageObject mediaObject = WbObject.getInstance().getWebpageObj(activity, _bitmap, bean.getName(), bean.getIntro(), mode.getUrl(), bean.getName());
            TextObject textObject = WbObject.getInstance().getTextObj(bean.getIntro(), bean.getName(), mode.getUrl());
            ImageObject imageObject = WbObject.getInstance().getImageObj(activity, _bitmap);
            WbUtils.getInstance().init(activity)
                    .initShare()
                    .sendMultiMessage(textObject, imageObject, mediaObject);
            view.cancelShareDialog();
        } else {
            Utils.Toast(activity.getApplicationContext(), "数据错误");
        }
    }

    /**
     * Fetches a share URL once and caches it in the mode; while none is stored, the creating flag
     * allows at most one CreateShareAsync at a time, and once a URL is stored every call goes
     * straight to showShareDialog.
     */
    public void creatShare(final Context context) {
        if (Utils.strNullMeans(mode.getUrl())) {
            // Calls made while a request is in flight are dropped rather than starting a second
            // request.
            if (!mode.isCreating()) {
                mode.setCreating(true);
                new CreateShareAsync(true, getId(), -1, getInfo().getHear(), context, new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        if (ob != null) {
                            mode.setUrl((String) ob);
                            showShareDialog(context);
                        }else{
                            Utils.Toast(context.getApplicationContext(), "创建分享失败");
                        }
                        // Cleared on both success and failure, so after a failed attempt the next
                        // call can try again.
                        mode.setCreating(false);
                    }
                }).execute();
            }
        } else {
            showShareDialog(context);
        }

    }


}
