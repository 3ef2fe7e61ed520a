/*
 * Lists saved game scores: the best score in a header and every stored score with its time in a
 * list. Both are read from the ScoreDatabase singleton once, when the screen is created. The
 * adapter reads the scores field directly, so the list is a snapshot taken at that moment.
 */
package com.pelrario.mouserunningprank;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.a.Score;
import com.pelrario.mouserunningprank.a.ScoreDatabase;

import java.util.List;

public class ScoreActivity extends AppCompatActivity {
    TextView scoreView;
    List<Score> scores;

    private LayoutInflater inflater;

    /**
     * Tries path as a file path first and falls back to the app's assets. Both failures are
     * swallowed, so the result is null when neither source has the font.
     */
    public static Typeface loadTypeface(Context context, String path) {
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(path);
        } catch (Exception ex) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (Exception ex2) {

            }
        }
        return typeface;

    }

    @Override
    public void onBackPressed() {
        // Calls loadAd when allowed, then always leaves.
        if (AdHelper.shouldLoadAd(getApplication())) {
            AdHelper.loadAd();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.SCORES);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        scoreView = findViewById(R.id.textViewScore);
        long score = ScoreDatabase.getInstance(this).getHighScore().getScore();
        scoreView.setText("" + score);

        inflater = getLayoutInflater();
        scores = ScoreDatabase.getInstance(this).getAllScores();
        // The "no score yet" label is hidden only when at least one score exists; a null or empty
        // list keeps it visible.
        if (null != scores && scores.size() > 0) {
            findViewById(R.id.no_score_yet).setVisibility(View.GONE);
        }
        ListView listView = findViewById(R.id.list_core);
        listView.setAdapter(new ScoreListAdapter());
        if (AdHelper.shouldLoadAd(getApplication())) {
            AdHelper.loadAd();
        }
    }

    private class ScoreListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads the field filled in onCreate; rows mirror that list in its order.
            return scores.size();
        }

        @Override
        public Object getItem(int i) {
            return scores.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; nothing in this screen relies on row ids.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when one is passed and inflates only otherwise. Inflating with
            // a null parent drops the root's layout parameters from the XML.
            if (view == null) {
                view = inflater.inflate(R.layout.item_grid_view, null);
            }
            TextView textViewScore = view.findViewById(R.id.textview_score);
            TextView textViewDateTime = view.findViewById(R.id.textview_date_time);
            // The font is loaded again for both text views on every row bind.
            textViewScore.setTypeface(loadTypeface(ScoreActivity.this, "fonts/Chunkfive.otf"));
            textViewDateTime.setTypeface(loadTypeface(ScoreActivity.this, "fonts/Chunkfive.otf"));
            textViewScore.setText("" + scores.get(i).getScore());
            textViewDateTime.setText("" + scores.get(i).getTimeDate());
            return view;
        }
    }
}
