/*
 * Checks ScoreActivity against the rows in ScoreDatabase. With no rows, it shows the no-score view
 * and a top score of 0. With scores inserted out of order, it lists them highest first, each with
 * a timestamp and in the Chunkfive font.
 */
package com.pelrario.mouserunningprank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrario.mouserunningprank.a.ScoreDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void noScoreYetShowsOnlyWhileThereAreNone() {
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_score_yet).getVisibility());
        // textViewScore shows the top score, which reads "0" while the table is empty.
        assertEquals("0", text(activity.getWindow().getDecorView(), R.id.textViewScore));
    }

    @Test
    public void savedScoresAreListedHighestFirstWithTheirTimesInTheGivenFont() {
        ScoreDatabase scores = ScoreDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The scores are inserted as 5, 12, 3, so the expected order 12, 5, 3 proves the screen
        // sorts rather than keeping insertion order.
        scores.insertScore(5);
        scores.insertScore(12);
        scores.insertScore(3);
        ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.no_score_yet).getVisibility());
        assertEquals("Scores", activity.getSupportActionBar().getTitle().toString());
        assertEquals("12", text(activity.getWindow().getDecorView(), R.id.textViewScore));
        ListView list = activity.findViewById(R.id.list_core);
        String[] expected = {"12", "5", "3"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i], text(row, R.id.textview_score));
            // Expects a three-letter day name and comma, a one- or two-digit day of month, a
            // three-letter month, a four-digit year and a time as hh:mm:ss.
            assertTrue(text(row, R.id.textview_date_time).matches("\\w{3}, \\d{1,2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2}"));
            TextView score = row.findViewById(R.id.textview_score);
            // The row's typeface must have been loaded from the Chunkfive.otf font file, judged by
            // the end of its recorded family name.
            assertTrue(shadowOf(score.getTypeface()).getFontDescription().getFamilyName().endsWith("Chunkfive.otf"));
        }
    }
}
