/*
 * Opens HomeActivity and checks its home tab against the test server's data: the banner, the
 * five-column category grid, four recommended blocks, the daily list and the albums. openHome
 * first empties the intents queued at start-up, then waits for the four blocks and lets rows lay
 * out, so later opened() calls see only starts caused by taps. Each test taps entries and checks
 * which activity each one started, and with which extras, in tap order.
 */
package com.ixvavan.readbook.home;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.CategoryActivity;
import com.ixvavan.readbook.activity.HistroyActivity;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.activity.ScanBarCodeActivity;
import com.ixvavan.readbook.activity.SearchActivity;
import com.ixvavan.readbook.activity.SpecialMoreActivity;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.bean.RecommendBookBean;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of HomeActivity and where its entries lead. */
public class HomeTest extends BrowseTestBase {

    private HomeActivity home;

    private HomeActivity openHome() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Starts made while the activity sets up would otherwise be popped by the first opened()
        // and fail its class check.
        drainOpened(home);
        waitFor(() -> {
            ListView blocks = home.findViewById(R.id.lv_recommend_books);
            // The list and its adapter are checked against null first, since the wait can begin
            // before the tab has built them.
            return blocks != null && blocks.getAdapter() != null && blocks.getAdapter().getCount() == 4;
        });
        settle(200);
        return home;
    }

    @Test
    public void homeShowsSectionsAndEachEntryOpensItsScreen() {
        openHome();
        GridView categories = home.findViewById(R.id.gv_category_frag_home);
        ListView blocks = home.findViewById(R.id.lv_recommend_books);
        ListView day = home.findViewById(R.id.fragment_home_lv_day);
        ListView albums = home.findViewById(R.id.fragment_home_lv_album);
        RecyclerView banner = home.findViewById(R.id.recyclerView);
        assertEquals(2, banner.getAdapter().getItemCount());
        // Five cells in five columns make one row; the last cell is the 全部 entry tapped below.
        assertEquals(5, categories.getAdapter().getCount());
        assertEquals(5, categories.getNumColumns());
        assertEquals("经部", ((TextView) blocks.getChildAt(0).findViewById(R.id.tv_title_reconmmend_books)).getText().toString());
        assertEquals(5, day.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_home_tv_day).getVisibility());
        assertEquals(3, albums.getAdapter().getCount());

        // Index 2 opens category id 3, while index 4, the last cell, opens the full category grid
        // instead of a single category.
        tapItem(categories, 2);
        assertEquals(3, opened(home, HistroyActivity.class).getIntExtra("id", -1));
        tapItem(categories, 4);
        opened(home, CategoryActivity.class);
        tapItem(day, 0);
        Intent book = opened(home, BookDetailActivity.class);
        assertEquals(1, book.getIntExtra("id", -1));
        // A book from the daily list carries category_id 0.
        assertEquals(0, book.getIntExtra("category_id", -1));
        tapItem(albums, 1);
        assertEquals(2, opened(home, AlbumDetailActivity.class).getIntExtra("id", -1));

        // a book of a recommended block, and the block's 更多
        ListView books = blocks.getChildAt(2).findViewById(R.id.lv_books);
        tap(books.getChildAt(0));
        book = opened(home, BookDetailActivity.class);
        // The first book of the third block (row 2) passes its own id 6 and its block's category
        // 3, and the block's 更多 opens that same category.
        assertEquals(6, book.getIntExtra("id", -1));
        assertEquals(3, book.getIntExtra("category_id", -1));
        tap(blocks.getChildAt(2).findViewById(R.id.tv_more_reconmmend_books));
        assertEquals(3, opened(home, HistroyActivity.class).getIntExtra("id", -1));

        tap(banner.getChildAt(0));
        // The first banner page opens book 1.
        assertEquals(1, opened(home, BookDetailActivity.class).getIntExtra("id", -1));
        tap(home.findViewById(R.id.tv_more_special));
        opened(home, SpecialMoreActivity.class);
        tap(home.findViewById(R.id.iv_search_frag_home));
        opened(home, SearchActivity.class);
        tap(home.findViewById(R.id.iv_weidian_frag_home));
        // The shop icon starts a plain ACTION_VIEW intent rather than an app screen, so the queue
        // is read directly instead of through opened().
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://store.example", shop.getDataString());
    }

    @Test
    public void changeBatchShowsTheNextBooksOfTheCategory() {
        openHome();
        ListView blocks = home.findViewById(R.id.lv_recommend_books);
        // The test keeps this bean and later waits on its list changing, so the new batch must be
        // written into this same object.
        RecommendBookBean zibu = (RecommendBookBean) blocks.getAdapter().getItem(2);
        assertEquals("[庄子, 孙子兵法]", names(zibu.getList()));

        ListView books = blocks.getChildAt(2).findViewById(R.id.lv_books);
        // The change-batch control sits in the last child of the book list, after the book rows.
        tap(books.getChildAt(books.getChildCount() - 1).findViewById(R.id.ll_other_books));
        waitFor(() -> !"庄子".equals(zibu.getList().get(0).getName()));
        // The next batch for category 3 is 道德经 then 庄子; settle then lets the list rebind so the
        // first row's text follows the data.
        assertEquals("[道德经, 庄子]", names(zibu.getList()));
        settle(200);
        // The book list is looked up again after settling, since the block's row may have been
        // rebound.
        ListView refreshed = blocks.getChildAt(2).findViewById(R.id.lv_books);
        assertEquals("道德经", ((TextView) refreshed.getChildAt(0).findViewById(R.id.tv_bookname_books)).getText().toString());
    }

    @Test
    public void scanNeedsLogin() {
        openHome();
        tap(home.findViewById(R.id.iv_scan_frag_home));
        // Without a login, the scan icon opens LoginActivity with mode 1 instead of the scanner.
        assertEquals(1, opened(home, LoginActivity.class).getIntExtra("mode", -1));

        login("13900000301");
        // After login, the same icon opens the scanner.
        tap(home.findViewById(R.id.iv_scan_frag_home));
        opened(home, ScanBarCodeActivity.class);
    }

    /**
     * Joins the names in list order in List.toString form, e.g. "[庄子, 孙子兵法]".
     */
    private static String names(List<BookBean> list) {
        List<String> out = new ArrayList<>();
        for (BookBean b : list) {
            out.add(b.getName());
        }
        return out.toString();
    }
}
