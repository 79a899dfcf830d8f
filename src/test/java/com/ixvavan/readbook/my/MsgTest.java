/*
 * Tests MsgActivity against the test server, each test with a user of its own whose list holds
 * three messages. Read state is taken from each title's text colour, grey for read and black for
 * unread, so changing those colours in the item layout breaks these checks. findText and up locate
 * a row's views by their text. After the changes, reopen builds a second activity to show that the
 * server kept them.
 */
package com.ixvavan.readbook.my;

import android.graphics.Color;
import android.widget.ListView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.MsgActivity;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Messages (MsgActivity): tap marks one read, the title button marks all read, swipe-delete deletes. */
public class MsgTest extends MyTestBase {

    private static final String WELCOME = "欢迎使用读书";
    private static final String COLLECT = "我的收藏";
    private static final String BOUGHT = "已购";
    /**
     * These are the title colours the test expects; parseColor gives an opaque ARGB int to compare
     * with getCurrentTextColor.
     */
    private static final int READ = Color.parseColor("#666666");
    private static final int UNREAD = Color.parseColor("#000000");

    private static MsgActivity open() {
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView list = a.findViewById(R.id.msg_lv_info);
        // Waits until all three messages are shown, so later taps find their rows.
        waitFor(() -> findText(list, WELCOME) != null && findText(list, COLLECT) != null && findText(list, BOUGHT) != null);
        return a;
    }

    private static int color(MsgActivity a, String text) {
        return findText(a.findViewById(R.id.msg_lv_info), text).getCurrentTextColor();
    }

    @Test
    public void readOneThenAllThenDelete() {
        login("13900000841");
        MsgActivity a = open();
        ListView list = a.findViewById(R.id.msg_lv_info);
        assertEquals(UNREAD, color(a, WELCOME));

        // The tap lands on the row's content area, which marks that message read and leaves the
        // others unread.
        tap(up(findText(list, WELCOME), R.id.item_msg_ll_content));
        waitFor(() -> color(a, WELCOME) == READ);
        assertEquals(UNREAD, color(a, COLLECT));

        // The right text of the title bar marks every message read.
        tap(CurrencyTitleBarLayout.get(a).getRightTextView());
        waitFor(() -> color(a, COLLECT) == READ && color(a, BOUGHT) == READ);

        // The delete button sits inside the row's swipe view; tapping it directly removes the row
        // without a swipe.
        tap(up(findText(list, BOUGHT), R.id.item_msg_dsv_content).findViewById(R.id.item_msg_ll_delete));
        waitFor(() -> findText(list, BOUGHT) == null);

        // The server kept both changes: a fresh list shows two read messages.
        MsgActivity again = reopen();
        assertEquals(READ, color(again, WELCOME));
        assertEquals(READ, color(again, COLLECT));
        assertNull(findText(again.findViewById(R.id.msg_lv_info), BOUGHT));
    }

    @Test
    public void answersForRowsThatMovedAreAppliedById() {
        login("13900000842");
        MsgActivity a = open();
        ListView list = a.findViewById(R.id.msg_lv_info);
        // the first row is deleted, and before that answer comes the last row is tapped and deleted
        tap(up(findText(list, WELCOME), R.id.item_msg_dsv_content).findViewById(R.id.item_msg_ll_delete));
        // The same row view serves both taps, so both requests go out while the first row's delete
        // is still pending.
        android.view.View last = up(findText(list, BOUGHT), R.id.item_msg_dsv_content);
        tap(last.findViewById(R.id.item_msg_ll_content));
        tap(last.findViewById(R.id.item_msg_ll_delete));
        waitFor(() -> findText(list, WELCOME) == null && findText(list, BOUGHT) == null);
        // The middle message was never touched, so it must stay unread even though positions moved
        // around it.
        assertEquals(UNREAD, color(a, COLLECT));
        ListView again = reopen().findViewById(R.id.msg_lv_info);
        assertNull(findText(again, WELCOME));
        assertNull(findText(again, BOUGHT));
    }

    private static MsgActivity reopen() {
        MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
        // Waits only for COLLECT, the message that both tests keep.
        waitFor(() -> findText(a.findViewById(R.id.msg_lv_info), COLLECT) != null);
        return a;
    }
}
