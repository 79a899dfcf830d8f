/*
 * Drives HistroyActivity, the book list of one category, against the test server. open starts it
 * with a category id under "id", waits until the adapter (read by reflection) holds rows, and lets
 * the list lay out. One book is shown in a separate header apart from the rows, so rows() lists
 * only the books in the adapter. Tests change the static HomeRoutes.pageSize to force paging, and
 * the load-more tests read the activity's page, isLoadNet and adapter fields and the list's
 * isLoadData field by name.
 */
package com.ixvavan.readbook.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.HistroyActivity;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.loadlistview.CustomListView;
import com.ixvavan.readbook.server.HomeRoutes;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The books of one category, opened with the category id under "id". */
public class HistroyTest extends BrowseTestBase {

    private HistroyActivity activity;
    private CustomListView list;

    @After
    public void restorePageSize() {
        // Runs after every test, failed ones included, because pageSize is static and would
        // otherwise leak into the next test.
        HomeRoutes.pageSize = 10;
    }

    private void open(int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistroyActivity.class).putExtra("id", categoryId);
        activity = Robolectric.buildActivity(HistroyActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.history_lv_info);
        // Waits for the first page before any assertion; the count is read through the private
        // field "adapter", so renaming that field breaks every test here.
        waitFor(() -> adapter().getCount() > 0);
        settle(100);
    }

    @SuppressWarnings("unchecked")
    private OtherBaseAdapter<BookBean> adapter() {
        // Reads the private field by name; the cast to the generic adapter type is unchecked,
        // hence the suppression.
        return ReflectionHelpers.getField(activity, "adapter");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> rows() {
        List<String> out = new ArrayList<>();
        for (BookBean b : adapter().getList()) {
            out.add(b.getName());
        }
        return out;
    }

    @Test
    public void headerBookListAndBuyOpenTheBook() {
        open(1);
        assertEquals("经部", text(R.id.title_name));
        // Category 1 shows 孟子 with price 10 in the header and the remaining book 论语 as the only
        // row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.header_history_ll_frist).getVisibility());
        assertEquals("孟子", text(R.id.header_history_tv_title));
        assertEquals("10", text(R.id.header_history_tv_money));
        assertEquals("[论语]", rows().toString());

        // The header's buy button opens the header book, id 8, and passes the category along as
        // category_id.
        tap(activity.findViewById(R.id.header_history_tv_buy));
        Intent book = opened(activity, BookDetailActivity.class);
        assertEquals(8, book.getIntExtra("id", -1));
        assertEquals(1, book.getIntExtra("category_id", -1));
        // This is the first row after the header views, turned into a child index by subtracting
        // the first visible position.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        tap(row.findViewById(R.id.item_history_tv_buy));
        assertEquals(1, opened(activity, BookDetailActivity.class).getIntExtra("id", -1));
        // Tapping the row itself also opens the detail screen, with the category id passed the
        // same way.
        tapItem(list, 0);
        assertEquals(1, opened(activity, BookDetailActivity.class).getIntExtra("category_id", -1));
    }

    @Test
    public void sortingByCountPutsTheMostReadFirst() {
        open(1);
        // Sorting by count swaps the books: 论语 moves into the header and 孟子 becomes the only row,
        // and only the count tab stays selected.
        tap(activity.findViewById(R.id.header_history_tv_num));
        waitFor(() -> "论语".equals(text(R.id.header_history_tv_title)));
        assertTrue(activity.findViewById(R.id.header_history_tv_num).isSelected());
        assertFalse(activity.findViewById(R.id.header_history_tv_time).isSelected());
        waitFor(() -> adapter().getCount() == 1);
        assertEquals("[孟子]", rows().toString());

        // Switching back to sorting by time puts 孟子 in the header again.
        tap(activity.findViewById(R.id.header_history_tv_time));
        waitFor(() -> "孟子".equals(text(R.id.header_history_tv_title)));
    }

    @Test
    public void loadMoreStopsAtTheLastPage() {
        // With pages of 4 and category 0 (全部), the first load holds 4 rows and isLoadData stays
        // true because more may follow.
        HomeRoutes.pageSize = 4;
        open(0);
        assertEquals("全部", text(R.id.title_name));
        assertEquals("孟子", text(R.id.header_history_tv_title));
        assertEquals(4, adapter().getCount());
        assertTrue((Boolean) ReflectionHelpers.getField(list, "isLoadData"));

        // The second page brings 3 rows, 7 in all, which is fewer than 4; the list must then stop
        // offering more.
        activity.onLoadMore();
        waitFor(() -> {
            // settle(1100) inside the wait lets the app's 1 s delayed append run on each check.
            settle(1100);
            return adapter().getCount() == 7;
        });
        assertEquals("论语", rows().get(6));
        assertFalse((Boolean) ReflectionHelpers.getField(list, "isLoadData"));
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        HomeRoutes.pageSize = 4;
        open(0);
        // Pointing the base URL at a path the server does not serve makes the load-more request
        // fail.
        GlobalInfo.base_url = server.baseUrl() + "/missing";
        activity.onLoadMore();
        waitFor(() -> {
            settle(1100);
            // isLoadNet turning true is taken as the sign the failed request is done, and the rows
            // must still number 4.
            return (Boolean) ReflectionHelpers.getField(activity, "isLoadNet");
        });
        assertEquals(4, adapter().getCount());

        GlobalInfo.base_url = server.baseUrl();
        // After the URL is restored, one more load-more must bring the same second page, ending at
        // 7 rows with 论语 last; so the failure did not move the page counter on.
        activity.onLoadMore();
        waitFor(() -> {
            settle(1100);
            return adapter().getCount() == 7;
        });
        assertEquals("论语", rows().get(6));
    }

    /** Real time for a request the app should not have sent to come back, had it been sent. */
    private static void quiet() {
        // Waits 1.5 s of real time, not looper time, while running the looper in 50 ms steps so
        // that any reply that does arrive gets handled.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            settle(50);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void pullingUpAShortListLoadsTheNextPageOnce() {
        HomeRoutes.pageSize = 1;
        open(0);
        assertEquals(1, adapter().getCount());
        // Coordinates are in the list's own frame; the fixed w360dp-h780dp screen leaves room
        // below the single row.
        float x = list.getWidth() / 2f;
        float bottom = list.getHeight() - 10;

        // The one row and the pull-down header fit on the screen; the finger pulls the list up.
        drag(list, x, bottom, x, bottom - 300);
        // page reaching 2 shows that the pull-up started exactly one load.
        waitFor(() -> (Integer) ReflectionHelpers.getField(activity, "page") == 2);
        // A tap at the bottom once the page is in, while the footer still shows the result, starts
        // no second load.
        drag(list, x, bottom, x, bottom);
        quiet();
        // After the quiet span the count must still be 2; a second load would have made it 3.
        assertEquals(2, adapter().getCount());

        // A fresh pull-up after that is still allowed and brings the third row.
        drag(list, x, bottom, x, bottom - 300);
        waitFor(() -> {
            settle(1100);
            return adapter().getCount() == 3;
        });
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void onlyAPullPastTheHeaderRefreshes() {
        HomeRoutes.pageSize = 1;
        open(0);
        // Raising the page size after the first load lets the row count tell a refresh apart: 1
        // stays 1, while a refresh gives 2.
        HomeRoutes.pageSize = 2;   // a refresh would now show two rows
        float x = list.getWidth() / 2f;

        // A tap at the top while the header of the first load is still closing.
        drag(list, x, 10, x, 10);
        quiet();
        assertEquals(1, adapter().getCount());

        // A 300 px drag down from the top pulls past the header and must start the refresh.
        drag(list, x, 10, x, 310);
        waitFor(() -> adapter().getCount() == 2);
    }
}
