/*
 * Instruction screen for the talking mouse. It shows a full-screen ad on opening and on back when
 * the ad helper has one ready. It loads a banner sized from the screen's dp dimensions into the
 * bottom layout. A click handler opens TalkingMouseActivity.
 */
package com.pelrario.mouserunningprank.talkingMouse;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.R;

public class TalkingInstructionActivity extends Activity {
    @Override
    public void onBackPressed() {
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talking_instruction);
        if (AdHelper.isAdAvailable(getApplication())) {
            AdHelper.showAd();
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixels divided by density give dp, e.g. 1920 px / 3.0 = 640 dp. The banner sizes below
        // are in these units.
        int height = (int) (displayMetrics.heightPixels / displayMetrics.density);
        int width = (int) (displayMetrics.widthPixels / displayMetrics.density);


        LinearLayout adLayoutMrec = findViewById(R.id.adViewBottom);
        Log.v("KM", "Loading   w= " + width + " ,h= " + height);

        // Half the screen height picks the banner. A height of 640 dp gives 320 > 250: a large ad
        // 300 tall. A height of 500 gives 250: a medium ad 230 tall. A height of 260 gives 130: no
        // banner at all.
        if (height / 2 > 250) {
            AdBannerLoader.loadBanner(getApplication(), adLayoutMrec, "middlepage_largead", width - 1, height / 2 - 20);
        } else if (height / 2 > 132) {
            AdBannerLoader.loadBanner(getApplication(), adLayoutMrec, "middlepage_mediumad", width - 1, height / 2 - 20);
        }


    }

    /**
     * Has the public void (View) signature that an android:onClick layout attribute requires.
     */
    public void onTalkingMouseClick(View view) {
        Intent intent = new Intent(TalkingInstructionActivity.this, TalkingMouseActivity.class);
        startActivity(intent);
    }
}
