/*
 * Opens the category grid and waits for the four categories from the server, checks the fourth
 * cell's title, then taps the second cell and expects HistroyActivity with that category's id.
 */
package com.ixvavan.readbook.home;

import android.widget.GridView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.CategoryActivity;
import com.ixvavan.readbook.activity.HistroyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The category grid (opened from the home tab's 全部 tile, no extras). */
public class CategoryTest extends BrowseTestBase {

    @Test
    public void gridListsCategoriesAndACellOpensItsBooks() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_category);
        waitFor(() -> grid.getAdapter().getCount() == 4);
        settle(100);
        // Index 3 is the fourth cell; settle(100) above lets the grid lay out its children so
        // getChildAt finds it.
        assertEquals("集部", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_title_category_item)).getText().toString());

        tapItem(grid, 1);
        // The cell at index 1 must carry category id 2 in its intent.
        assertEquals(2, opened(activity, HistroyActivity.class).getIntExtra("id", -1));
    }
}
