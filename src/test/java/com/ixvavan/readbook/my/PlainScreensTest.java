/*
 * Builds NotesMoreActivity with a title extra, and ExamplesActivity with no extras, and checks the
 * text each screen shows. The title comes from the Intent and is checked at once. The notes list
 * fills asynchronously and is waited for. The examples screen's giver line is checked straight
 * after setup.
 */
package com.ixvavan.readbook.my;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.ExamplesActivity;
import com.ixvavan.readbook.activity.NotesMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** NotesMoreActivity {title} and ExamplesActivity open and show what their code sets. */
public class PlainScreensTest extends MyTestBase {

    @Test
    public void notesMoreShowsItsTitleAndSamples() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotesMoreActivity.class).putExtra("title", "名家札记");
        NotesMoreActivity a = Robolectric.buildActivity(NotesMoreActivity.class, intent).setup().get();
        // Checked right after setup, since the title is set from the extra while the activity is
        // created.
        assertEquals("名家札记", ((TextView) a.findViewById(R.id.title_name)).getText().toString());
        ListView list = a.findViewById(R.id.lv_notes);
        // The sample rows arrive after setup, so the list is polled until one of them shows.
        waitFor(() -> findText(list, "道咸以来朝野杂记") != null);
    }

    @Test
    public void examplesShowsTheGiver() {
        ExamplesActivity a = Robolectric.buildActivity(ExamplesActivity.class).setup().get();
        // No extras are passed, so this text comes from the activity itself.
        assertEquals("苏东坡肉同学 赠送", ((TextView) a.findViewById(R.id.examples_tv_otherName)).getText().toString());
        assertNotNull(a.findViewById(R.id.examples_tv_look));
    }
}
