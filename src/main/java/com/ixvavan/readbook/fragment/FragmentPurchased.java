/*
 * Drives two paged lists under one pair of tabs. showList swaps which frame is visible, onResume
 * reloads page 1 of both lists, and each ListView's scroll listener asks for the next page once
 * its last row is visible. Each list keeps its own page number, more flag and loading flag. The
 * loading flag lets only one request per list run at a time, and the reply callback is the only
 * place that changes page and more. Taps go through callbacks given to the adapters and listeners:
 * an e-book sends its id to BookDetailActivity, an audiobook row builds a BookDetail for
 * AudioPlayActivity, and the row's download action asks for storage permission before fetching
 * chapters.
 */
package com.ixvavan.readbook.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AudioPlayActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.PurchasedEbookGridViewAdapter;
import com.ixvavan.readbook.adapter.holder.PurchasedAudioBookHolder;
import com.ixvavan.readbook.async.GetAudioBookAsync;
import com.ixvavan.readbook.async.PurchasedAudioBookAsync;
import com.ixvavan.readbook.async.PurchasedEbookAsync;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.bean.PurchasedAudioBookInfo;
import com.ixvavan.readbook.bean.PurchasedEbookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.PermissionUtils;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.BookListDialog;

import java.util.ArrayList;

/**
 * 已购: the purchased e-books (a three-column grid) and audiobooks, each list paged and reloaded
 * whenever the tab shows. An e-book opens its book page; an audiobook opens the player where it
 * was left; its 下载 opens the chapter list in download mode.
 */
public class FragmentPurchased extends BaseFragment implements View.OnClickListener {

    private TextView tvEbook, tvAudio;
    private View flEbook, flAudio;
    private ListView lvEbook, lvAudio;
    private View vNoEbook, vNoAudio;
    private PurchasedEbookGridViewAdapter ebookAdapter;
    private HolderBaseAdapter<PurchasedAudioBookInfo> audioAdapter;
    /** Pages loaded so far; the e-book reply has no page count, so its list ends at an empty page. */
    private int ebookPage, audioPage;
    /**
     * Both start false, so scrolling before the first reply never asks for a page; each reply sets
     * its flag.
     */
    private boolean ebookMore, audioMore;
    /**
     * Set before a request starts and cleared first in its callback, even when the reply is null
     * or the fragment is gone, so a failed request never blocks the next one.
     */
    private boolean ebookLoading, audioLoading;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_purchased;
    }

    @Override
    protected void initView(View layout) {
        tvEbook = (TextView) layout.findViewById(R.id.tv_ebook_purchased);
        tvAudio = (TextView) layout.findViewById(R.id.tv_audio_purchased);
        tvEbook.setOnClickListener(this);
        tvAudio.setOnClickListener(this);
        flEbook = layout.findViewById(R.id.fl_ebook_purchased);
        flAudio = layout.findViewById(R.id.fl_audio_purchased);
        lvEbook = (ListView) layout.findViewById(R.id.lv_ebook_purchased);
        lvAudio = (ListView) layout.findViewById(R.id.lv_audio_purchased);
        vNoEbook = layout.findViewById(R.id.ll_no_ebook_purchased);
        vNoAudio = layout.findViewById(R.id.ll_no_audio_purchased);

        // The callback receives the tapped PurchasedEbookInfo itself, and the book page is opened
        // with its id only.
        ebookAdapter = new PurchasedEbookGridViewAdapter(activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", ((PurchasedEbookInfo) ob).getId());
                IntentUtils.goTo(activity, BookDetailActivity.class, bundle);
            }
        });
        ebookAdapter.setNumColumns(3);
        ebookAdapter.setListView(lvEbook);
        lvEbook.setAdapter(ebookAdapter);
        lvEbook.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This check runs on every scroll callback while the last row is visible; the
                // loading flag in loadEbook stops it from starting parallel requests. total > 0
                // keeps an empty list from asking for page 2.
                if (ebookMore && total > 0 && first + visible >= total) {
                    loadEbook(false);
                }
            }
        });

        audioAdapter = new HolderBaseAdapter<PurchasedAudioBookInfo>(activity, PurchasedAudioBookHolder.class,
                R.layout.item_purchased_audiobook, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The callback's argument is the row position as an Integer, and it is turned back
                // into that row's item here.
                download(audioAdapter.getItem((Integer) ob));
            }
        });
        lvAudio.setAdapter(audioAdapter);
        lvAudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap refused by Utils.isNotFastDoubleClick does not open the player.
                if (Utils.isNotFastDoubleClick()) {
                    play(audioAdapter.getItem(position));
                }
            }
        });
        lvAudio.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Uses the same end-of-list rule as the e-book list, but audioMore comes from the
                // reply's page count.
                if (audioMore && total > 0 && first + visible >= total) {
                    loadAudio(false);
                }
            }
        });
        // The e-book list is the one shown first.
        showList(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Purchases may have changed while the tab was hidden.
        loadEbook(true);
        loadAudio(true);
    }

    @Override
    public void onClick(View v) {
        if (v == tvEbook) {
            showList(true);
        } else if (v == tvAudio) {
            showList(false);
        }
    }

    private void showList(boolean ebook) {
        tvEbook.setSelected(ebook);
        tvAudio.setSelected(!ebook);
        flEbook.setVisibility(ebook ? View.VISIBLE : View.GONE);
        flAudio.setVisibility(ebook ? View.GONE : View.VISIBLE);
    }

    /** refresh loads page 1 again and replaces the list; otherwise the next page is appended. */
    private void loadEbook(final boolean refresh) {
        if (ebookLoading) {
            return;
        }
        ebookLoading = true;
        // Example: after pages 1 and 2 have loaded, ebookPage is 2 and the next scroll asks for
        // page 3; a refresh always asks for page 1.
        final int page = refresh ? 1 : ebookPage + 1;
        new PurchasedEbookAsync(false, page, activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                ebookLoading = false;
                // A failed request keeps what is shown.
                if (!isAdded() || ob == null) {
                    return;
                }
                ArrayList<PurchasedEbookInfo> list = (ArrayList<PurchasedEbookInfo>) ob;
                // page is stored only when a reply arrives, so after a failed request the same
                // page is asked for again on the next scroll.
                ebookPage = page;
                // Example: if page 3 comes back empty, ebookMore turns false and scrolling stops
                // asking; a nonempty page 3 allows a request for page 4.
                ebookMore = list.size() > 0;
                // A refresh replaces the rows even when page 1 is empty, which clears the grid
                // when nothing is left. An empty appended page adds nothing.
                if (refresh) {
                    ebookAdapter.setList(list);
                } else if (list.size() > 0) {
                    ebookAdapter.addList(list);
                }
                // Set after the data arrives, so the empty view appears only once a reply exists
                // and not while the first page is still loading.
                lvEbook.setEmptyView(vNoEbook);
            }
        }).execute();
    }

    private void loadAudio(final boolean refresh) {
        if (audioLoading) {
            return;
        }
        audioLoading = true;
        final int page = refresh ? 1 : audioPage + 1;
        new PurchasedAudioBookAsync(false, page, activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                audioLoading = false;
                if (!isAdded() || ob == null) {
                    return;
                }
                // The audio reply is a two-element array: index 0 is the page count as an Integer,
                // and index 1 is the list of books.
                Object[] obs = (Object[]) ob;
                ArrayList<PurchasedAudioBookInfo> list = (ArrayList<PurchasedAudioBookInfo>) obs[1];
                audioPage = page;
                // Example: with a page count of 3, loading page 3 sets audioMore to false, so no
                // request for an empty page is made.
                audioMore = page < (Integer) obs[0];
                if (refresh) {
                    audioAdapter.setList(list);
                } else {
                    audioAdapter.addList(list);
                }
                lvAudio.setEmptyView(vNoAudio);
            }
        }).execute();
    }

    /** Opens the player on this book; it resumes the chapter and second listened last. */
    private void play(PurchasedAudioBookInfo info) {
        // Fields of BookDetail that are not set here keep their defaults.
        BookDetail bookDetail = new BookDetail();
        bookDetail.setId(info.getId());
        bookDetail.setName(info.getName());
        bookDetail.setImage(info.getImage());
        bookDetail.setDynasty(info.getDynasty());
        bookDetail.setAuthor(info.getAuthor());
        bookDetail.setFavorite(info.getFavorite());
        bookDetail.setHear_chapter(info.getHear_chapter());
        bookDetail.setHear_progress(info.getHear_progress());
        Bundle bundle = new Bundle();
        // The player receives the whole BookDetail as a Serializable under the key "bookDetail".
        bundle.putSerializable("bookDetail", bookDetail);
        IntentUtils.goTo(activity, AudioPlayActivity.class, bundle);
    }

    /** Loads the book's chapters and opens the chapter list in download mode (type 1). */
    private void download(final PurchasedAudioBookInfo info) {
        // Storage permission is checked before any request, because the chapter list opens for
        // downloading. Without permission a toast is shown and nothing is fetched.
        PermissionUtils.getInstance().init(new PermissionUtils.CallBack() {
            @Override
            public void callBack(boolean isHasPermissions) {
                if (!isHasPermissions) {
                    Utils.Toast(activity.getApplicationContext(), "请在设置里打开文件读写权限");
                    return;
                }
                new GetAudioBookAsync(true, info.getId(), activity, new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        // The cast runs before the isAdded check; a null reply casts to null and
                        // falls through to the toast branch.
                        ArrayList<AudioHearInfo> aBookHearInfos = (ArrayList<AudioHearInfo>) ob;
                        // If the fragment has left its activity while loading, no dialog is shown.
                        if (!isAdded()) {
                            return;
                        }
                        if (aBookHearInfos != null && aBookHearInfos.size() > 0) {
                            BookInfo bookInfo = new BookInfo(info.getAuthor(), info.getImage(), info.getId(),
                                    info.getName(), info.getDynasty(), info.getFavorite());
                            // Opened with an empty callback, so nothing done in the dialog
                            // refreshes this tab; setCanceledOnTouchOutside(false) keeps a tap
                            // outside it from closing it.
                            BookListDialog dialog = new BookListDialog(activity, new UpdateUi() {
                                @Override
                                public void updateUI(Object ob) {
                                }
                            }, aBookHearInfos, bookInfo, 1, 0, true);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } else {
                            // Reached both when the request fails and when the book has no
                            // chapters.
                            Utils.Toast(activity, "没有下载文件");
                        }
                    }
                }).execute();
            }
        }).checkPermissions(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
