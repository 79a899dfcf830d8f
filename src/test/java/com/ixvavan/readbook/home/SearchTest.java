/*
 * Drives SearchActivity and its two 更多 screens against the test server. searchFor types into the
 * box and fires the IME search action, as the keyboard's search key would. Results arrive
 * asynchronously, so each test waits for an adapter or a visibility change before checking rows.
 * The book and album lists sit inside one result view that stays hidden for blank input and gives
 * way to an empty view when nothing matches. The 更多 screens are built from the intent
 * SearchActivity queued, so the extras it handed over are what gets tested.
 */
package com.ixvavan.readbook.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.MoreAlbumSearchActivity;
import com.ixvavan.readbook.activity.MoreBookSearchActivity;
import com.ixvavan.readbook.activity.SearchActivity;
import com.ixvavan.readbook.activity.SearchInBookActivity;
import com.ixvavan.readbook.publics.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Search (opened from the home tab's search box, no extras) and its 更多 lists. */
public class SearchTest extends BrowseTestBase {

    private SearchActivity search;

    private void searchFor(String keyWord) {
        EditText et = search.findViewById(R.id.et_search);
        et.setText(keyWord);
        // Calls the editor action directly, so the search runs without any key event or soft
        // keyboard.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String text(View row, int id) {
        // Reads a TextView inside a list row by its id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ListView list(Activity a, int id) {
        // findViewById's generic return hands back the ListView without a cast.
        return a.findViewById(id);
    }

    @Test
    public void keywordFindsBooksAndAlbumsWhoseRowsOpenThem() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchFor("孟子");
        ListView books = list(search, R.id.lv_book_search);
        ListView albums = list(search, R.id.lv_album_search);
        // Both lists get adapters only once the response is in; settle then lays out rows so
        // getChildAt finds them.
        waitFor(() -> books.getAdapter() != null && albums.getAdapter() != null);
        settle(100);
        assertEquals(1, books.getAdapter().getCount());
        assertEquals("孟子", text(books.getChildAt(0), R.id.tv_bookname_search_book_item));
        // The row's count text reports the matches inside the book, and tapping it opens
        // SearchInBookActivity rather than the book.
        assertEquals("包含1条结果", text(books.getChildAt(0), R.id.tv_result_count_search_book_item));
        assertEquals("儒家入门", text(albums.getChildAt(0), R.id.tv_title_album));

        tapItem(books, 0);
        assertEquals(8, opened(search, BookDetailActivity.class).getIntExtra("id", -1));
        tapItem(albums, 0);
        assertEquals(1, opened(search, AlbumDetailActivity.class).getIntExtra("id", -1));
        tap(books.getChildAt(0).findViewById(R.id.tv_result_count_search_book_item));
        Intent inBook = opened(search, SearchInBookActivity.class);
        // book_id is sent as the string "8", while BookDetailActivity got the int id 8, so the
        // receiving screen must read it with getStringExtra.
        assertEquals("8", inBook.getStringExtra("book_id"));
        assertEquals("unbook", inBook.getStringExtra("type"));
        // The keyword is passed along so the in-book search starts with the same term.
        assertEquals("孟子", inBook.getStringExtra("keyWord"));
    }

    @Test
    public void moreBooksPagesThroughEveryMatch() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchFor("道");
        ListView books = list(search, R.id.lv_book_search);
        waitFor(() -> books.getAdapter() != null);
        // The first screen shows 3 books for "道", while the 更多 screen must list all 4.
        assertEquals(3, books.getAdapter().getCount());
        tap(search.findViewById(R.id.tv_more_book_search));
        Intent more = opened(search, MoreBookSearchActivity.class);
        // The keyword is handed to the 更多 screen, which runs its own search with it.
        assertEquals("道", more.getStringExtra("keyWord"));

        MoreBookSearchActivity moreBooks = Robolectric.buildActivity(MoreBookSearchActivity.class, more).setup().get();
        ListView all = list(moreBooks, R.id.lv_more_book_search);
        // The count subtracts header and footer views so only data rows are counted.
        waitFor(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 4);
        settle(100);
        assertEquals("论语", text(all.getChildAt(all.getHeaderViewsCount()), R.id.tv_bookname_search_book_item));
        // Index 3 is the fourth book, id 5; tapItem adds the header count itself.
        tapItem(all, 3);
        assertEquals(5, opened(moreBooks, BookDetailActivity.class).getIntExtra("id", -1));

        // typed there: "道&x" is sent whole (it matches nothing), and the old rows go
        EditText et = moreBooks.findViewById(R.id.et_search);
        et.setText("道&x");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The unmatched search must show the empty view, hide the list and leave no data rows from
        // the earlier search.
        waitFor(() -> moreBooks.findViewById(R.id.ll_no_search_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(0, all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
    }

    @Test
    public void aLoadingDialogLeftWithBackLetsTheNextOneShow() {
        // Called first so that no loading dialog from earlier work is still open when this
        // screen's dialog is checked.
        Utils.CloseProgressDialog();
        MoreBookSearchActivity more = Robolectric.buildActivity(MoreBookSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreBookSearchActivity.class).putExtra("keyWord", "道")).setup().get();
        ListView all = list(more, R.id.lv_more_book_search);
        waitFor(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 4);
        EditText et = more.findViewById(R.id.et_search);
        et.setText("孟子");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The new search shows a loading dialog; backing out of it hides the dialog, but the
        // search still completes with 1 row.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        loading.onBackPressed();
        waitFor(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 1);

        et.setText("道");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Dialog next = ShadowDialog.getLatestDialog();
        // A second search must show a new dialog rather than the one dismissed by back, and that
        // dialog must close once results arrive.
        assertNotSame(loading, next);
        assertTrue(next.isShowing());
        waitFor(() -> !next.isShowing());
    }

    @Test
    public void moreAlbumsListsMatchingAlbums() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchFor("诗");
        // "诗" gives album results; 更多 then lists the single matching album, 诗词之美 with id 3.
        waitFor(() -> list(search, R.id.lv_album_search).getAdapter() != null);
        tap(search.findViewById(R.id.tv_more_album_search));
        Intent more = opened(search, MoreAlbumSearchActivity.class);

        MoreAlbumSearchActivity moreAlbums = Robolectric.buildActivity(MoreAlbumSearchActivity.class, more).setup().get();
        ListView all = list(moreAlbums, R.id.lv_more_album_search);
        waitFor(() -> all.getAdapter().getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount() == 1);
        settle(100);
        assertEquals("诗词之美", text(all.getChildAt(all.getHeaderViewsCount()), R.id.tv_title_album));
        tapItem(all, 0);
        assertEquals(3, opened(moreAlbums, AlbumDetailActivity.class).getIntExtra("id", -1));
    }

    @Test
    public void emptyKeywordIsRefused() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchFor("   ");
        // Spaces alone count as empty: a toast refuses the search and the result view stays
        // hidden.
        assertEquals("搜索关键字不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.slv_search_result).getVisibility());
    }

    @Test
    public void noResultShowsTheEmptyViewInsteadOfOldResults() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        searchFor("孟子");
        // The second search's empty result must hide the first search's results rather than leave
        // them on screen.
        waitFor(() -> search.findViewById(R.id.slv_search_result).getVisibility() == View.VISIBLE);
        searchFor("无此书");
        waitFor(() -> search.findViewById(R.id.ll_no_search_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.slv_search_result).getVisibility());
    }
}
