/*
 * Reader screen that reads a book id and an optional chapter id from a reading URL, fetches the
 * chapter list, and then loads one chapter at a time into the TxtReaderView. Every jump goes
 * through loadChapter, whether it comes from the chapter buttons, a page edge, the catalog, a
 * bookmark or a search result. loadChapter changes num and the shown text only when the fetch
 * succeeds. Read-aloud runs as a loop: speakPage reads the current page, onSpeechFinish turns to
 * the next page or chapter, and speaking and speechTurn keep onPageChanged from starting the same
 * page twice. The side panel shows catalog, bookmark and notes fragments, rebuilt each time one is
 * opened.
 */
package com.ixvavan.readbook.txtreader.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AddNoteActivity;
import com.ixvavan.readbook.activity.BaseActivity;
import com.ixvavan.readbook.activity.SearchInBookActivity;
import com.ixvavan.readbook.async.BookChapterDetailAsync;
import com.ixvavan.readbook.async.GetChapterListAsync;
import com.ixvavan.readbook.bean.ChapterDetail;
import com.ixvavan.readbook.bean.ChapterInfo;
import com.ixvavan.readbook.fragment.readbook.FragmentBookMark;
import com.ixvavan.readbook.fragment.readbook.FragmentCatalog;
import com.ixvavan.readbook.fragment.readbook.FragmentNotes;
import com.ixvavan.readbook.interfaces.OnClickCatalogMenu;
import com.ixvavan.readbook.interfaces.OnSpeechFinish;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BaiduSpeech;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.txtreader.main.TxtReaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器。打开时带 "url"：书或章节的阅读地址，从中取 book_id 和 chapter_id（无则从第一章读）。
 * 先取目录，再按章取正文分页显示；翻页、换章，目录/书签/笔记跳转，书内搜索跳转，长按一句写笔记，朗读当前页。
 */
public class ReadbookWebActivity extends BaseActivity implements OnClickCatalogMenu, OnSpeechFinish,
        TxtReaderView.OnReaderListener, View.OnClickListener {

    /**
     * Lets onActivityResult recognise the result of the in-book search screen.
     */
    private static final int REQUEST_SEARCH = 10;

    private TxtReaderView txtReaderView;
    private TextView tvTitle, tvPage, tvSpeechPause;
    private View llMenu, llSpeech, llPanel;
    private TextView[] tabs;
    private SeekBar sbSpeed, sbVoice;

    private String bookId;
    /**
     * Replaced as a whole when the list arrives. It is empty until then, so loadChapter ignores
     * every index.
     */
    private List<ChapterInfo> chapterInfoList = new ArrayList<>();
    /** Index in chapterInfoList of the chapter shown; -1 before the first one loads. */
    private int num = -1;
    /**
     * The chapter last loaded successfully; while it is null, speech and note-taking do nothing.
     */
    private ChapterDetail chapterDetail;

    private BaiduSpeech baiduSpeech;
    /**
     * True from startSpeech until stopSpeech. While it is set, user page turns restart speech, and
     * the centre menu and note-taking are suppressed.
     */
    private boolean speaking;
    /** Set while the reader itself turns the page for speech, so onPageChanged does not restart it. */
    private boolean speechTurn;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_readbook_web;
    }

    @Override
    protected void initView() {
        txtReaderView = (TxtReaderView) get(R.id.txt_reader_view);
        tvTitle = (TextView) get(R.id.tv_title_readbook);
        tvPage = (TextView) get(R.id.tv_page_readbook);
        llMenu = get(R.id.ll_menu_readbook);
        llSpeech = get(R.id.ll_speech_readbook);
        llPanel = get(R.id.ll_panel_readbook);
        tvSpeechPause = (TextView) get(R.id.tv_speech_pause);
        sbSpeed = (SeekBar) get(R.id.sb_speed_readbook);
        sbVoice = (SeekBar) get(R.id.sb_voice_readbook);
        tabs = new TextView[]{(TextView) get(R.id.tv_tab_catalog), (TextView) get(R.id.tv_tab_bookmark),
                (TextView) get(R.id.tv_tab_notes)};
        int[] clickIds = {R.id.tv_catalog_readbook, R.id.tv_pre_chapter, R.id.tv_next_chapter,
                R.id.tv_search_readbook, R.id.tv_speak_readbook, R.id.tv_speech_pause, R.id.tv_speech_stop,
                R.id.tv_tab_catalog, R.id.tv_tab_bookmark, R.id.tv_tab_notes, R.id.v_panel_shade};
        for (int id : clickIds) {
            get(id).setOnClickListener(this);
        }
        txtReaderView.setOnReaderListener(this);
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The speech engine is created lazily in startSpeech, so slider moves before that
                // only change the bars, and startSpeech reads their positions then.
                if (baiduSpeech == null) {
                    return;
                }
                if (seekBar == sbSpeed) {
                    baiduSpeech.setSpeed(progress);
                } else {
                    // Speed gets the raw progress, but volume gets a 0..1 fraction of the bar:
                    // progress 30 of max 100 gives 0.3.
                    baiduSpeech.setVoice(progress / (float) seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sbSpeed.setOnSeekBarChangeListener(seekBarListener);
        sbVoice.setOnSeekBarChangeListener(seekBarListener);

        String url = getIntent().getStringExtra("url");
        Uri uri = Utils.strNullMeans(url) ? null : Uri.parse(url);
        // Opaque URIs have no query that can be parsed, and getQueryParameter throws on them, so
        // they count as having no book id.
        bookId = uri == null || uri.isOpaque() ? null : uri.getQueryParameter("book_id");
        if (Utils.strNullMeans(bookId)) {
            Utils.Toast(getApplicationContext(), "阅读地址错误");
            exitActvity();
            // Returning here keeps the chapter-list request from starting on a screen that is
            // closing.
            return;
        }
        final String chapterId = uri.getQueryParameter("chapter_id");
        new GetChapterListAsync(true, bookId, this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    chapterInfoList = (List<ChapterInfo>) ob;
                    int index = Utils.strNullMeans(chapterId) ? 0 : indexOfChapter(Integer.parseInt(chapterId));
                    // A chapter id not in the list gives -1, which max turns into the first
                    // chapter, opened at its first page.
                    loadChapter(Math.max(0, index), 0, null);
                }
            }
        }).execute();
    }

    /**
     * 取第 index 章的正文，显示含 pointer 的一页；给了 kw 时显示 kw 第一次出现的那一页
     */
    private void loadChapter(final int index, final int pointer, final String kw) {
        // Any out-of-range index does nothing and the current chapter stays, including the -1 from
        // indexOfChapter for an unknown id.
        if (index < 0 || index >= chapterInfoList.size()) {
            return;
        }
        new BookChapterDetailAsync(true, String.valueOf(chapterInfoList.get(index).getId()), this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // After a failed fetch, num and the shown text stay as they were, and speech stops
                // because the loop has no new page to read.
                if (ob == null) {
                    if (speaking) {
                        stopSpeech();
                    }
                    return;
                }
                // Updated only here, so a failed next-chapter request leaves the reader on the old
                // chapter.
                num = index;
                chapterDetail = (ChapterDetail) ob;
                tvTitle.setText(chapterDetail.getTitle());
                String content = Utils.getFitStr(chapterDetail.getContent());
                // A keyword not found in the content gives indexOf -1, which is clamped to 0, so
                // the first page shows.
                int at = kw == null ? pointer : Math.max(0, content.indexOf(kw));
                // setText calls onPageChanged at once if the view already has a size. speechTurn
                // keeps that call from starting speech, and the check below starts it just once
                // instead.
                speechTurn = true;
                txtReaderView.setText(content, at);
                speechTurn = false;
                if (speaking) {
                    speakPage();
                }
            }
        }).execute();
    }

    private int indexOfChapter(int chapterId) {
        for (int i = 0; i < chapterInfoList.size(); i++) {
            if (chapterInfoList.get(i).getId() == chapterId) {
                return i;
            }
        }
        // Returns -1 when no chapter has this id; loadChapter ignores it.
        return -1;
    }

    public void onBack(View view) {
        exitActvity();
    }

    /** 返回键先收起目录面板 */
    @Override
    public void onBackPressed() {
        if (llPanel.getVisibility() == View.VISIBLE) {
            llPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_catalog_readbook:
                llMenu.setVisibility(View.GONE);
                llPanel.setVisibility(View.VISIBLE);
                // The panel always opens on the catalog tab.
                showTab(0);
                break;
            case R.id.tv_pre_chapter:
                // Before the first chapter loads, num is -1 and also lands here.
                if (num <= 0) {
                    Utils.Toast(getApplicationContext(), "已经是第一章");
                } else {
                    loadChapter(num - 1, 0, null);
                }
                break;
            case R.id.tv_next_chapter:
                if (num >= chapterInfoList.size() - 1) {
                    Utils.Toast(getApplicationContext(), "已经是最后一章");
                } else {
                    loadChapter(num + 1, 0, null);
                }
                break;
            case R.id.tv_search_readbook:
                Intent intent = new Intent(this, SearchInBookActivity.class);
                intent.putExtra("book_id", bookId);
                intent.putExtra("type", "book");
                // The chosen result comes back to onActivityResult as chapterId and kw.
                startActivityForResult(intent, REQUEST_SEARCH);
                break;
            case R.id.tv_speak_readbook:
                startSpeech();
                break;
            case R.id.tv_speech_pause:
                if (baiduSpeech.isPause) {
                    baiduSpeech.resume();
                    tvSpeechPause.setText("暂停");
                } else {
                    baiduSpeech.pause();
                    tvSpeechPause.setText("继续");
                }
                break;
            case R.id.tv_speech_stop:
                stopSpeech();
                break;
            case R.id.tv_tab_catalog:
                showTab(0);
                break;
            case R.id.tv_tab_bookmark:
                showTab(1);
                break;
            case R.id.tv_tab_notes:
                showTab(2);
                break;
            case R.id.v_panel_shade:
                llPanel.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 目录（0）、书签（1）、笔记（2），每次打开都重新取
     */
    private void showTab(int tab) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        if (tab == 0) {
            // Passes a copy, so the fragment's arguments hold their own list rather than this
            // activity's list object. num is clamped to 0 so the catalog gets a valid position
            // before any chapter loads.
            bundle.putSerializable("chapterInfoList", new ArrayList<>(chapterInfoList));
            bundle.putInt("num", Math.max(0, num));
            fragment = new FragmentCatalog();
        } else {
            bundle.putString("bookId", bookId);
            fragment = tab == 1 ? new FragmentBookMark() : new FragmentNotes();
        }
        fragment.setArguments(bundle);
        // replace removes the previous tab's fragment, so each opening fetches again.
        // commitAllowingStateLoss lets this run even after state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_catalog_readbook, fragment)
                .commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
            // The chosen tab is coloured with the theme colour and the others with the dark text
            // colour.
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.color_main_theme : R.color.text_dark));
        }
    }

    @Override
    public void onClickCatalog(int position) {
        llPanel.setVisibility(View.GONE);
        // position is used directly as an index into chapterInfoList, and the chapter opens at its
        // first page.
        loadChapter(position, 0, null);
    }

    /**
     * 书签：跳到它的章节和位置
     */
    @Override
    public void onClickMark(int chapterId, int pointer) {
        llPanel.setVisibility(View.GONE);
        // The chapter id is looked up in the current list; if it is not found, loadChapter does
        // nothing and the panel is simply closed.
        loadChapter(indexOfChapter(chapterId), pointer, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 书内搜索点了一条结果：跳到那一章关键字所在的页
        if (requestCode == REQUEST_SEARCH && data != null && data.hasExtra("chapterId")) {
            llMenu.setVisibility(View.GONE);
            // kw makes loadChapter open the page where it first occurs instead of using a pointer.
            loadChapter(indexOfChapter(data.getIntExtra("chapterId", 0)), 0, data.getStringExtra("kw"));
        }
    }

    @Override
    public void onPageChanged(int index, int count) {
        // Page index 0 of 12 shows "1/12".
        tvPage.setText((index + 1) + "/" + count);
        // A page the user turns during speech restarts speech on that page. Turns made by the
        // speech loop or by loading a chapter set speechTurn and are skipped here.
        if (speaking && !speechTurn) {
            speakPage();
        }
    }

    @Override
    public void onChapterEdge(boolean next) {
        if (next) {
            if (num >= chapterInfoList.size() - 1) {
                Utils.Toast(getApplicationContext(), "已经是最后一章");
            } else {
                loadChapter(num + 1, 0, null);
            }
        } else {
            if (num <= 0) {
                Utils.Toast(getApplicationContext(), "已经是第一章");
            } else {
                // Integer.MAX_VALUE is beyond every page end, so stepping back into the previous
                // chapter opens its last page.
                loadChapter(num - 1, Integer.MAX_VALUE, null);
            }
        }
    }

    @Override
    public void onCenterClick() {
        // While speaking, a centre tap does nothing, leaving the speech controls in place of the
        // menu.
        if (!speaking) {
            llMenu.setVisibility(llMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 长按选中一句：给这句写笔记
     */
    @Override
    public void onTextSelected(String text) {
        // Long presses during speech, or before any chapter has loaded, don't open the note
        // screen.
        if (chapterDetail == null || speaking) {
            return;
        }
        Intent intent = new Intent(this, AddNoteActivity.class);
        intent.putExtra("CurrentSelectedText", text);
        intent.putExtra("CurrentChapterText", chapterDetail.getTitle());
        intent.putExtra("CurrentChapterId", String.valueOf(chapterDetail.getId()));
        startActivity(intent);
    }

    private void startSpeech() {
        if (chapterDetail == null) {
            return;
        }
        // The engine is created once and reused by later starts. It gets the reader view and the
        // sliders' current positions.
        if (baiduSpeech == null) {
            baiduSpeech = new BaiduSpeech(this, txtReaderView);
            baiduSpeech.setOnspeechFinish(this);
            baiduSpeech.initialTts();
            baiduSpeech.setSpeed(sbSpeed.getProgress());
            baiduSpeech.setVoice(sbVoice.getProgress() / (float) sbVoice.getMax());
        }
        speaking = true;
        llMenu.setVisibility(View.GONE);
        llSpeech.setVisibility(View.VISIBLE);
        speakPage();
    }

    /** Speaks the page on screen from its start, dropping what was queued. */
    private void speakPage() {
        // Stopping first drops anything still queued from the previous page. The pause flag and
        // button text reset because a fresh page starts playing.
        baiduSpeech.stop();
        baiduSpeech.isPause = false;
        tvSpeechPause.setText("暂停");
        // A page with no characters, such as one holding only blank lines, counts as already read,
        // and the loop moves straight to the next page.
        if (txtReaderView.getCurrentPage().getChar().isEmpty()) {
            onSpeechFinish();
        } else {
            baiduSpeech.speak(txtReaderView.getCurrentPage());
        }
    }

    private void stopSpeech() {
        speaking = false;
        if (baiduSpeech != null) {
            baiduSpeech.stop();
        }
        // Clears the highlight that speech left on the page and redraws it.
        txtReaderView.checkTextBg(null, null);
        txtReaderView.invalidate();
        llSpeech.setVisibility(View.GONE);
    }

    /**
     * 当前页读完：翻到下一页接着读，本章读完接着读下一章，全书读完停止
     */
    @Override
    public void onSpeechFinish() {
        // Callbacks that arrive after stopSpeech are ignored.
        if (!speaking) {
            return;
        }
        // speechTurn keeps onPageChanged from calling speakPage, because the turned branch below
        // calls it itself.
        speechTurn = true;
        boolean turned = txtReaderView.nextPage();
        speechTurn = false;
        if (turned) {
            speakPage();
        } else if (num < chapterInfoList.size() - 1) {
            // After the last page of a chapter, the next chapter opens at its first page, and
            // loadChapter resumes speaking because speaking is still true.
            loadChapter(num + 1, 0, null);
        } else {
            stopSpeech();
        }
    }

    @Override
    protected void onDestroy() {
        // The speech engine exists only if speech was ever started, so it is stopped and released
        // only then.
        if (baiduSpeech != null) {
            baiduSpeech.stop();
            baiduSpeech.release();
        }
        super.onDestroy();
    }
}
