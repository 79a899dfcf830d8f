/*
 * Runs each reader job end to end on a 240×360 dp screen, so a chapter spans several pages. open
 * builds ReadbookWebActivity and stores it in reader, and its TxtReaderView in page, for the
 * helpers below. Page turns and the menu are taps at a fraction of the page width: 0.9 turns
 * forward, 0.1 turns back, 0.5 opens the menu, each followed by advancing the main looper. Panels,
 * list rows and search results are driven through their adapters. pause spaces clicks apart,
 * because the app ignores clicks within 300 ms. owner grants book 1 before any screen opens.
 */
package com.ixvavan.readbook.reader;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AddNoteActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.EditNoteActivity;
import com.ixvavan.readbook.activity.SearchInBookActivity;
import com.ixvavan.readbook.server.ReaderRoutes;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.txtreader.main.TxtReaderView;
import com.ixvavan.readbook.txtreader.ui.ReadbookWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One test per job from its real start: reading (pages, chapters), the catalog/bookmark/notes
 * panel, adding a note, search in a book, reading aloud. A small screen so that a chapter takes pages.
 */
@Config(qualifiers = "w240dp-h360dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {
    /**
     * The opening sentence of chapter 101. It serves as the note anchor and as the text a long
     * press at the page's top left must select.
     */
    static final String FIRST_SENTENCE = "子曰：学而时习之，不亦说乎？";

    /**
     * Set by open, so the helpers always act on the latest reader.
     */
    ReadbookWebActivity reader;
    TxtReaderView page;

    @Test
    public void readBookFromBookPageTurnsPagesAndChapters() {
        owner("13800060001");
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("id", 1)).setup().get();
        View read = detail.findViewById(R.id.ll_read);
        // The read button is shown only once the book detail has loaded.
        waitFor(read::isShown);
        read.performClick();
        // The read button starts the reader; open checks that the Intent targets
        // ReadbookWebActivity and builds it.
        open(shadowOf(detail).getNextStartedActivity());
        waitFor(() -> "学而第一".equals(text(R.id.tv_title_readbook)));
        assertTrue(text(R.id.tv_page_readbook).startsWith("1/"));
        // The total page count: what follows the two-character 1/ prefix.
        String pages = text(R.id.tv_page_readbook).substring(2);
        assertTrue("a chapter of 143 chars takes pages here", Integer.parseInt(pages) > 1);

        tap(0.9f);
        assertEquals("2/" + pages, text(R.id.tv_page_readbook));
        while (!text(R.id.tv_page_readbook).equals(pages + "/" + pages)) {
            tap(0.9f);
        }
        // A forward tap past the last page loads the next chapter at its first page.
        tap(0.9f); // past the last page: the next chapter
        waitFor(() -> "为政第二".equals(text(R.id.tv_title_readbook)));
        assertTrue(text(R.id.tv_page_readbook).startsWith("1/"));
        // Turning back from a first page lands on the previous chapter's last page, not its first.
        tap(0.1f); // before the first page: the previous chapter's last page
        waitFor(() -> "学而第一".equals(text(R.id.tv_title_readbook)));
        assertEquals(pages + "/" + pages, text(R.id.tv_page_readbook));
    }

    @Test
    public void catalogBookmarkAndNotesJumpAndDelete() throws Exception {
        Store.User user = owner("13800060002");
        // A bookmark in chapter 102 at pointer 100, and a note on chapter 101's first sentence,
        // both belonging to this user.
        ReaderRoutes.addBookmark(server.store, user, 102, 100);
        ReaderRoutes.addNote(server.store, user, 101, FIRST_SENTENCE, "温故而知新");
        openAt(1, 0);

        panelTab(R.id.tv_catalog_readbook);
        ListView catalog = reader.findViewById(R.id.lv_read_book_menu);
        // Catalog row 2 is the third chapter. getView binds it off-screen so its title can be
        // checked.
        assertEquals("八佾第三", ((TextView) catalog.getAdapter().getView(2, null, catalog)
                .findViewById(R.id.tv_title_catalog)).getText().toString());
        // Clicks row 2 through the shadow, without touch events.
        shadowOf(catalog).performItemClick(2);
        waitFor(() -> "八佾第三".equals(text(R.id.tv_title_readbook)));

        panelTab(R.id.tv_tab_bookmark);
        waitFor(() -> reader.findViewById(R.id.lv_read_book_menu).isShown());
        // Bookmarks are nested per chapter group, so the row is bound through both adapters and
        // clicked directly.
        rowOfFirstGroup(R.id.lv_bookmark, R.id.item_bookmark_ll_content).performClick();
        waitFor(() -> "为政第二".equals(text(R.id.tv_title_readbook)));
        assertTrue("the bookmark's pointer 100 is past the first page", !text(R.id.tv_page_readbook).startsWith("1/"));

        panelTab(R.id.tv_tab_bookmark);
        waitFor(() -> reader.findViewById(R.id.lv_read_book_menu).isShown());
        // Deleting the only bookmark empties the list, so the no-data view shows with the bookmark
        // wording.
        rowOfFirstGroup(R.id.lv_bookmark, R.id.item_bookmark_ll_delete).performClick();
        waitFor(() -> reader.findViewById(R.id.ll_no_data).isShown());
        assertEquals("您还没有添加书签", text(R.id.tv_no_data));
        assertTrue(ReaderRoutes.bookmarksOf(user).isEmpty());

        panelTab(R.id.tv_tab_notes);
        waitFor(() -> reader.findViewById(R.id.lv_read_book_menu).isShown());
        // Note rows sit in a container layout rather than a ListView; rowOfFirstGroup handles
        // both.
        View note = rowOfFirstGroup(R.id.linear_container, R.id.item_note_ll_delete);
        // The delete view's parent holds the note's text, which is checked before deleting.
        assertEquals("温故而知新", ((TextView) ((View) note.getParent()).findViewById(R.id.tv_content_note_second)).getText().toString());
        note.performClick();
        waitFor(() -> reader.findViewById(R.id.ll_no_data).isShown());
        assertEquals("您还没有添加笔记", text(R.id.tv_no_data));
        assertTrue(ReaderRoutes.notesOf(user).isEmpty());
    }

    @Test
    public void longPressASentenceAddsANote() {
        Store.User user = owner("13800060003");
        openAt(1, 101);
        // Just inside the top-left padding, where the first characters of the first line lie.
        float y = page.getPaddingTop() + 10, x = page.getPaddingLeft() + 5;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds past the long-press timeout in looper time, so the long press fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        page.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(AddNoteActivity.class.getName(), started.getComponent().getClassName());
        // The long press selects the whole first sentence and passes it to the note screen as an
        // extra.
        assertEquals(FIRST_SENTENCE, started.getStringExtra("CurrentSelectedText"));

        AddNoteActivity add = Robolectric.buildActivity(AddNoteActivity.class, started).setup().get();
        assertEquals("学而第一", ((TextView) add.findViewById(R.id.tv_chapter_add_note)).getText().toString());
        add.findViewById(R.id.tv_publish_add_note).performClick();
        // Publishing with an empty text box is refused by a toast.
        assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_add_note)).setText("学习要常温习");
        // Lets the second publish click clear the fast-click window left by the first.
        pause();
        add.findViewById(R.id.tv_publish_add_note).performClick();
        // AddNoteActivity reports success in a dialog; the edit screen below reports it with a
        // toast.
        waitFor(() -> "添加成功".equals(dialogText()));
        assertEquals(1, ReaderRoutes.notesOf(user).size());
        assertEquals(FIRST_SENTENCE, ReaderRoutes.notesOf(user).get(0).optString("text"));
        assertEquals(101, ReaderRoutes.notesOf(user).get(0).optInt("chapter_id"));

        // The other note screen does the same job with its own extras.
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class, new Intent(add, EditNoteActivity.class)
                .putExtra("chapter_id", 102).putExtra("text", "为政以德").putExtra("title", "为政第二")).setup().get();
        ((EditText) edit.findViewById(R.id.et_input_edit_note)).setText("北辰");
        pause();
        edit.findViewById(R.id.tv_publish_edit_note).performClick();
        waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1, because the note from AddNoteActivity is at index 0.
        assertEquals("北辰", ReaderRoutes.notesOf(user).get(1).optString("note"));
    }

    @Test
    public void searchInBookOpensTheChapterOrReturnsItToTheReader() {
        owner("13800060004");
        // From the search page (type unbook): a row opens the reader at that chapter.
        SearchInBookActivity search = Robolectric.buildActivity(SearchInBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchInBookActivity.class)
                        .putExtra("book_id", "1").putExtra("type", "unbook").putExtra("keyWord", "子曰")).setup().get();
        waitFor(() -> search.findViewById(R.id.tv_search_in_book).isShown());
        // 子曰 occurs three times in book 1, and result row 1 must open 为政第二.
        assertEquals("包含“子曰”的搜索结果共有3条", textOf(search, R.id.tv_search_in_book));
        clickResult(search, 1);
        open(shadowOf(search).getNextStartedActivity());
        waitFor(() -> "为政第二".equals(text(R.id.tv_title_readbook)));

        // From the reader (type book): the row comes back and the reader shows the page with the word.
        reader.findViewById(R.id.tv_search_readbook).performClick();
        Intent toSearch = shadowOf(reader).getNextStartedActivity();
        // type book marks a search started from the reader. That search answers with a result
        // instead of opening a new reader.
        assertEquals("book", toSearch.getStringExtra("type"));
        SearchInBookActivity inBook = Robolectric.buildActivity(SearchInBookActivity.class, toSearch).setup().get();
        EditText et = inBook.findViewById(R.id.et_search);
        et.setText("传不习");
        // The IME search action runs the search as the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> inBook.findViewById(R.id.tv_search_in_book).isShown());
        assertEquals("包含“传不习”的搜索结果共有1条", textOf(inBook, R.id.tv_search_in_book));
        clickResult(inBook, 0);
        // Result code 10 with chapterId 101 is handed back to the reader through receiveResult,
        // for the Intent the reader started.
        assertEquals(10, shadowOf(inBook).getResultCode());
        Intent back = shadowOf(inBook).getResultIntent();
        assertEquals(101, back.getIntExtra("chapterId", 0));
        shadowOf(reader).receiveResult(toSearch, 10, back);
        waitFor(() -> "学而第一".equals(text(R.id.tv_title_readbook)));
        // The reader pages to where the word is, not to the chapter's start.
        assertTrue("传不习 is on the chapter's last page", !text(R.id.tv_page_readbook).startsWith("1/"));
    }

    @Test
    public void readsThePageAloudSentenceBySentence() {
        owner("13800060005");
        openAt(1, 101);
        // A middle tap opens the menu, which holds the speak button.
        tap(0.5f);
        reader.findViewById(R.id.tv_speak_readbook).performClick();
        assertTrue(reader.findViewById(R.id.ll_speech_readbook).isShown());
        // BaiduSpeech speaks a page in pieces ending at 。, each marked while it is spoken.
        waitFor(() -> page.getSelectText().startsWith(FIRST_SENTENCE) && page.getSelectText().endsWith("未之有也。"));
        // The next marked piece is the following sentence, so the marking moves on with the
        // speech.
        waitFor(() -> "君子务本，本立而道生。".equals(page.getSelectText()));

        reader.findViewById(R.id.tv_speech_pause).performClick();
        assertEquals("继续", text(R.id.tv_speech_pause));
        String paused = page.getSelectText();
        // 1.5 s of real time, during which a running speech would have moved the marking on.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(paused, page.getSelectText());
        reader.findViewById(R.id.tv_speech_pause).performClick();
        assertEquals("暂停", text(R.id.tv_speech_pause));

        ((android.widget.SeekBar) reader.findViewById(R.id.sb_speed_readbook)).setProgress(15);
        ((android.widget.SeekBar) reader.findViewById(R.id.sb_voice_readbook)).setProgress(100);
        // After speed and volume change, reading goes on to the page's end and turns to page 2.
        waitFor(() -> text(R.id.tv_page_readbook).startsWith("2/")); // read to the page's end, then on
        reader.findViewById(R.id.tv_speech_stop).performClick();
        assertTrue(!reader.findViewById(R.id.ll_speech_readbook).isShown());
        // Stop hides the speech bar and clears the marked text.
        assertEquals("", page.getSelectText());
    }

    @Test
    public void readingAloudEndsOnALastPageThatEndsInAnIndent() throws Exception {
        owner("13800060006");
        // Chapter 103's JSON is edited in place in the Store, so the finally block puts the
        // content back for the tests that follow.
        JSONObject last = server.store.book(1).getJSONArray("chapters").getJSONObject(2);
        String content = last.getString("content");
        // The chapter now ends in a newline and spaces, with no sentence after them.
        last.put("content", content + "\n  "); // a text that ends with the indent of a paragraph to come
        try {
            openAt(1, 103);
            while (!text(R.id.tv_page_readbook).matches("(\\d+)/\\1")) {
                tap(0.9f);
            }
            tap(0.5f);
            reader.findViewById(R.id.tv_speak_readbook).performClick();
            assertTrue(reader.findViewById(R.id.ll_speech_readbook).isShown());
            // Reading aloud from the last page stops by itself at the book's end, hiding the
            // speech bar.
            waitFor(() -> !reader.findViewById(R.id.ll_speech_readbook).isShown()); // the book's end stops it
        } finally {
            last.put("content", content);
        }
    }

    private Store.User owner(String mobile) {
        Store.User user = login(mobile);
        user.ownedBooks.add(1);
        return user;
    }

    private void openAt(int bookId, int chapterId) {
        open(new Intent(RuntimeEnvironment.getApplication(), ReadbookWebActivity.class)
                .putExtra("url", ReaderRoutes.readerUrl(server, bookId, chapterId)));
        // The title is set once the chapter has loaded, so a non-empty title marks the reader as
        // ready.
        waitFor(() -> !text(R.id.tv_title_readbook).isEmpty());
    }

    private void open(Intent intent) {
        // Fails fast when a click started some screen other than the reader.
        assertEquals(ReadbookWebActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(ReadbookWebActivity.class, intent).setup().get();
        page = reader.findViewById(R.id.txt_reader_view);
    }

    /** Taps the page at this fraction of its width. */
    private void tap(float fx) {
        float x = page.getWidth() * fx, y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // 50 ms of looper time between down and up, matching the up event's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Opens the menu's 目录 panel (or, given a tab, that tab of the open panel). */
    private void panelTab(int id) {
        // Opens the panel only when it is closed: a middle tap shows the menu, then the catalog
        // button opens the panel. The given id is clicked in either case.
        if (!reader.findViewById(R.id.ll_panel_readbook).isShown()) {
            tap(0.5f);
            reader.findViewById(R.id.tv_catalog_readbook).performClick();
        }
        reader.findViewById(id).performClick();
        // Runs posted work so the tab's content is in place before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view in the first row of the first chapter group of the bookmark or notes list, as its adapters bind it. */
    private View rowOfFirstGroup(int inner, int id) {
        // Pauses first, so the click the caller makes on the returned view is not dropped as a
        // fast click.
        pause();
        ListView groups = reader.findViewById(R.id.lv_read_book_menu);
        // Binds group 0 afresh through the adapter, rather than reading a visible child.
        View group = groups.getAdapter().getView(0, null, groups).findViewById(inner);
        if (group instanceof ListView) {
            ListView list = (ListView) group;
            return list.getAdapter().getView(0, null, list).findViewById(id);
        }
        return ((ViewGroup) group).getChildAt(0).findViewById(id);
    }

    private void clickResult(SearchInBookActivity activity, int index) {
        pause();
        ListView list = activity.findViewById(R.id.lv_search_in_book);
        // Header views come before the results in the adapter, so the index is offset by their
        // count.
        shadowOf(list).performItemClick(index + list.getHeaderViewsCount());
    }

    /** Clicks are taken 300 ms apart only (Utils.isNotFastDoubleClick). */
    private static void pause() {
        try {
            Thread.sleep(320);
        } catch (InterruptedException ignored) {
        }
    }

    private static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Reads the text of the success dialog from AddNoteActivity, or an empty string when no
        // dialog shows.
        TextView tv = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_tv_content);
        return tv == null ? "" : tv.getText().toString();
    }

    private String text(int id) {
        return textOf(reader, id);
    }

    private static String textOf(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
