/*
 * Runs the mouse-smashing game inside CustomAnimationView, which reports hits back through
 * HitListener. Difficulty, mouse count and round limit are copied into static fields at creation,
 * and the sound switch writes straight to SettingsStore. The game ends in one of two ways. The
 * view can call onFinish, which stores the score and moves to GameOverActivity. Otherwise back
 * pauses the game and opens GameOverActivity for a result that decides between resuming and
 * quitting.
 */
package com.pelrario.mouserunningprank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrario.mouserunningprank.a.ScoreDatabase;
import com.pelrario.mouserunningprank.utils.HitListener;
import com.pelrario.mouserunningprank.utils.SettingsStore;

public class MouseSmashActivity extends AppCompatActivity implements HitListener {

    /**
     * Public and static, so these values outlive this activity and are visible to other classes;
     * loadSettings overwrites them on each creation.
     */
    public static int mouseCount = 1;
    public static int difficulty = 1;
    public static int roundLimit = 10;
    CustomAnimationView gameView;
    TextView scoreText;
    TextView centerText;
    private int score;

    private ImageView soundIcon;

    private int viewHeight;
    private int level = 1;

    @Override
    public void onBackPressed() {
        // Back never closes the game directly; it pauses it and lets GameOverActivity decide.
        openGameOverForResult();
    }

    @Override
    public void onHit(int count) {
        // count is added as given, so one event can raise the score by more than one.
        score += count;
        scoreText.setText("" + score);
    }

    @Override
    public void onFinish() {
        // The score is saved before leaving, and finish removes the game so back from the result
        // screen does not return to it.
        ScoreDatabase.getInstance(this).insertScore(score);
        gameView.setGameModeRunning(false);
        Intent intent = new Intent(this, GameOverActivity.class);
        intent.putExtra("gameover", true);
        intent.putExtra("mScore", score);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mouse_smash);

        scoreText = findViewById(R.id.scoreTextView);

        soundIcon = findViewById(R.id.imgSoundOnOff);
        if (SettingsStore.isHissing(this)) {
            soundIcon.setImageResource(R.drawable.ic_volume_on);
        } else {
            soundIcon.setImageResource(R.drawable.ic_volume_off);
        }
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SettingsStore.isHissing(MouseSmashActivity.this)) {
                    //true so make it false
                    SettingsStore.setHissing(MouseSmashActivity.this, false);
                    soundIcon.setImageResource(R.drawable.ic_volume_off);
                } else {
                    //false so make it true
                    SettingsStore.setHissing(MouseSmashActivity.this, true);
                    soundIcon.setImageResource(R.drawable.ic_volume_on);
                }
            }
        });

        centerText = findViewById(R.id.centertext_view);
        gameView = findViewById(R.id.animation_view);
        gameView.setBackgroundResource(R.drawable.mouse_bg2);
        gameView.setBgResId(R.drawable.mouse_bg2);
        loadSettings();
        gameView.setClickable(false);
        gameView.setTypeGame(true);
        gameView.setHitListener(this);
        ViewTreeObserver viewTreeObserver = gameView.getViewTreeObserver();
        // Measured size is zero until the first layout pass, so initAnimation waits for it. The
        // listener removes itself first so a later layout does not start the animation again.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                gameView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int finalWidth = gameView.getMeasuredWidth();
                int finalHeight = gameView.getMeasuredHeight();
                gameView.initAnimation(finalWidth, finalHeight);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result under 1001 acts: a "resume" of true restarts the paused game, and
        // anything else saves the score and ends the game. Any other result code leaves the game
        // paused.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                if (intent.getBooleanExtra("resume", false)) {
                    gameView.setGameModeRunning(true);
                } else {
                    ScoreDatabase.getInstance(this).insertScore(score);
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the view's animation before the activity is torn down.
        if (gameView != null)
            gameView.stopAnimation();
        super.onDestroy();
    }

    public void onClickPause(View view) {
        openGameOverForResult();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadSettings() {
        viewHeight = gameView.getHeight();
        difficulty = SettingsStore.getSpeed(this);
        mouseCount = SettingsStore.getPrankCount(this);
        // Fewer rounds for more mice: a mouse count of 3 gives 10, 2 gives 20 and 1 gives 30.
        roundLimit = mouseCount > 2 ? 10 : mouseCount > 1 ? 20 : 30;

    }

    private void openGameOverForResult() {
        // Pauses first so the game does not keep running behind the result screen.
        gameView.setGameModeRunning(false);
        Intent intent = new Intent(this, GameOverActivity.class);
        intent.putExtra("mScore", score);
        intent.putExtra("gameover", false);

        startActivityForResult(intent, 1001);
    }
}
