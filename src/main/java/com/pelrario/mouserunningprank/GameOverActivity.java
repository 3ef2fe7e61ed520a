package com.pelrario.mouserunningprank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;

/**
 * Serves both as the game-over screen and, when "gameover" is false, as the pause menu.
 */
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
     * While paused, the caller is told through the "resume" extra whether to resume; -1 is
     * RESULT_OK.
     */
    public void onClickExit(View view) {
        if (gameOver) {
            finish();
        } else {
            Intent intent = getIntent();
            intent.putExtra("resume", false);
            setResult(-1, intent);
            finish();
        }
    }

    public void onClickPlay(View view) {
        // After game over a fresh game is started; while paused the paused game is resumed
        // instead.
        if (gameOver) {
            startActivity(new Intent(this, MouseSmashActivity.class));
            finish();
        } else {
            Intent intent = getIntent();
            intent.putExtra("resume", true);
            setResult(-1, intent);
            finish();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 removes the title bar and flag 1024 makes the window full screen; both must
        // come before setContentView.
        requestWindowFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_game_over_screeen);
        gameOver = getIntent().getBooleanExtra("gameover", false);
        titleText = (TextView) findViewById(R.id.textViewGameOverTile);
        scoreText = (TextView) findViewById(R.id.textViewScore);
        Bundle bundle1 = getIntent().getExtras();

        if (bundle1 != null) {
            // Score stays 0 when no extras are passed.
            score = bundle1.getInt("mScore");
        }

        scoreText.setText((new StringBuilder()).append(score).toString());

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
