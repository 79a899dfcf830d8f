/*
 * Opens the specials list and waits until its adapter holds data rows beyond the header and
 * footer. It then checks the third special's title and that tapping that row opens
 * AlbumDetailActivity with id 3.
 */
package com.ixvavan.readbook.home;

import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.SpecialMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The specials list (opened from the home tab's 更多, no extras). */
public class SpecialMoreTest extends BrowseTestBase {

    @Test
    public void specialsLoadAndARowOpensTheAlbum() {
        SpecialMoreActivity activity = Robolectric.buildActivity(SpecialMoreActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_special);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        settle(100);
        // The child index adds the header count because getChildAt counts header views; tapItem
        // adds the count itself, so both use data index 2.
        TextView title = list.getChildAt(list.getHeaderViewsCount() + 2).findViewById(R.id.tv_bookname_special);
        assertEquals("诗词之美", title.getText().toString());

        tapItem(list, 2);
        assertEquals(3, opened(activity, AlbumDetailActivity.class).getIntExtra("id", -1));
    }
}
