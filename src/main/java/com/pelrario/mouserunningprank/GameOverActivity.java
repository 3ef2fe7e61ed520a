/*
 * Serves as both the game-over screen and the pause menu, chosen by the "gameover" extra, and
 * shows the score passed in the "mScore" extra. In game-over mode, play starts a new
 * MouseSmashActivity and exit just finishes. In pause mode, both buttons return RESULT_OK with a
 * "resume" extra, so the activity that started this one decides whether to continue. An
 * interstitial is shown on creation and on back whenever one is loaded.
 */
package com.pelrario.mouserunningprank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;

public class GameOverActivity extends AppCompatActivity {
    private boolean gameOver;
    private int score;
    TextView scoreText;
    TextView titleText;

    @Override
    public void onBackPressed() {
        if (AdHelper.isInterstitialLoaded(getApplication())) {
            AdHelper.showInterstitial();
        }

        super.onBackPressed();
    }

    /**
     * While paused, the caller is told through the "resume" extra whether to resume.
     */
    public void onClickExit(View view) {
        if (gameOver) {
            finish();
        } else {
            // The incoming intent is reused as the result data, so its other extras go back to the
            // caller too.
            Intent intent = getIntent();
            intent.putExtra("resume", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void onClickPlay(View view) {
        if (gameOver) {
            startActivity(new Intent(this, MouseSmashActivity.class));
            finish();
        } else {
            Intent intent = getIntent();
            intent.putExtra("resume", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // No title bar and a full-screen window; both must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game_over_screeen);
        // A launch without this extra defaults to false and opens as the pause menu.
        gameOver = getIntent().getBooleanExtra("gameover", false);
        titleText = findViewById(R.id.textViewGameOverTile);
        scoreText = findViewById(R.id.textViewScore);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Without extras the score keeps its default of 0.
            score = extras.getInt("mScore");
        }

        scoreText.setText(String.valueOf(score));

        // Not a game over: the screen is shown as a pause menu
        if (!gameOver) {
            titleText.setText(R.string.game_paused);
            ((TextView) findViewById(R.id.textViewTryAgianTitle))
                    .setText(R.string.what_do_you_want);
            ((TextView) findViewById(R.id.textview_button_play))
                    .setText("RESUME");
        }

        if (AdHelper.isInterstitialLoaded(getApplication())) {
            AdHelper.showInterstitial();
        }
    }
}
