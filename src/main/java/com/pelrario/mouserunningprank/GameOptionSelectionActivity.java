/*
 * Shows the smash game's menu with the stored high score and opens the game or the score list from
 * its View click handlers. The high score is read from the score database in onCreate and read
 * again in onResume, so a score set during a game shows on return. A banner below is sized from
 * the screen measured in dp.
 */
package com.pelrario.mouserunningprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.a.ScoreDatabase;

public class GameOptionSelectionActivity extends Activity {
	private TextView highScoreText;

    @Override
    public void onBackPressed() {
        if (AdHelper.isInterstitialLoaded(getApplication())) {
            AdHelper.showInterstitial();
        }

        super.onBackPressed();
    }

    public void onClickScores(View view) {
		startActivity(new Intent(this, ScoreActivity.class));
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_game_option_selection);
		highScoreText = findViewById(R.id.textHighScore);
		long score = ScoreDatabase
				.getInstance(this).getHighScore().getScore();
		highScoreText.setText(String.valueOf(score));

		if (AdHelper.isInterstitialLoaded(getApplication())) {
			AdHelper.showInterstitial();
		}

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// Pixels divided by density give dp. For example, 1080x1920 pixels at density 3.0 give
		// 360x640 dp.
		int width = (int) (displayMetrics.widthPixels / density);
		int height = (int) (displayMetrics.heightPixels / density);

		LinearLayout adLay = findViewById(R.id.adViewBottom);

		Log.v("KM", "Loading   w= " + width + " ,h= " + height);
		// Pick the ad size that fits into half of the screen height (in dp)
		if (height / 2 > 250) {
			// A 640 dp height halves to 320, which is above 250, so a 360 dp wide screen gets a
			// 359x300 dp large slot. A 500 dp height halves to 250 and falls to the medium slot.
			// Below 266 dp no banner is loaded.
			AdBannerLoader.loadBanner(getApplication(), adLay, "middlepage_largead",
					width - 1, (height / 2) - 20);
		} else if (height / 2 > 132) {
			AdBannerLoader.loadBanner(getApplication(), adLay, "middlepage_mediumad",
					width - 1, (height / 2) - 20);
		}
	}

	protected void onResume() {
		// Reading again here refreshes the score after returning from a game. highScoreText is
		// already set because onCreate runs first.
		long score = ScoreDatabase
				.getInstance(this).getHighScore().getScore();
		highScoreText.setText(String.valueOf(score));
		super.onResume();
	}

	public void playGame(View view) {
		startActivity(new Intent(this, MouseSmashActivity.class));
	}
}
