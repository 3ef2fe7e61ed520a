/*
 * Shown after a mouse prank ends, this screen lets the user restart a prank, open the game, or
 * follow a banner of other apps. A boolean mode decides which prank the labels and buttons refer
 * to. The mode is first read from the launching intent and may then be overwritten by
 * refreshServiceState. Prank screens are opened for a result. On API 23 and later, when the
 * overlay permission is missing, the user first passes through the system overlay-permission
 * screen. Any RESULT_OK that comes back under one of this screen's request codes closes it.
 */
package com.pelrario.mouserunningprank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.service.MouseRoarService;
import com.pelrario.mouserunningprank.service.ServiceActions;
import com.pelrario.mouserunningprank.service.UiGLService;

public class MousePrankNotificationActivity extends AppCompatActivity {
    /**
     * True when the launching intent carried "intentfromservice"; refreshServiceState may flip it,
     * and startPrank and startStopSnake branch on it.
     */
    private boolean fromService = false;

    /**
     * prankKeys, prankTitles, prankPackages and the icon array built in onCreate are parallel:
     * index i of each describes the same promoted app, so all four must keep the same length and
     * order.
     */
    private static String[] prankKeys = new String[]{"ghostprank",
            "lionprank", "antprank", "brokenphone", "snakephone",
            "ghostcaller", "cutpaste", "makeup", "talkinglion", "quotes",
            "waterfalls", "mixer"};

    private static String[] prankTitles = new String[]{"Ghost In Phone",
            "Lion In Phone", "Ants in Phone", "Broken Phone Prank",
            "Snake in Phone", "Ghost Caller Prank", "Cut Paste Photos",
            "Makeup Editor", "Talking Lion", "Picture Quotes",
            "Waterfall Frames", "Photo Mixer"};

    private static String[] prankPackages = new String[]{"com.pelrario.ghostprank",
            "com.pelrario.lionInPhonePrank", "com.pelrario.antprank", "com.pelrario.brokenscreenprank",
            "com.pelrario.snakeprank", "com.pelrario.ghostphonecall", "com.km.cutpaste.util",
            "com.km.facemakeup", "com.km.voice.talkinglion", "com.km.picturequotes",
            "com.km.waterfallframes", "com.km.photo.mixer"};

    /**
     * Walks every service the ActivityManager reports, with no cap on the count, and matches on
     * the fully qualified class name; returns false when nothing matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starting touches only UiGLService, while stopping sends the stop action to both UiGLService
     * and MouseRoarService, so a false call ends whichever prank is active.
     */
    public void toggleServices(boolean start) {
        if (start) {
            Intent intent = new Intent(MousePrankNotificationActivity.this, UiGLService.class);
            intent.setAction(ServiceActions.startForegroundAction);
            startService(intent);
        } else {
            Intent intent = new Intent(MousePrankNotificationActivity.this, UiGLService.class);
            intent.setAction(ServiceActions.stopForegroundAction);
            startService(intent);
            Intent roarIntent = new Intent(MousePrankNotificationActivity.this, MouseRoarService.class);
            roarIntent.setAction(ServiceActions.stopForegroundAction);
            startService(roarIntent);
        }
    }

    /**
     * Decides the mode from what is running now. A running UiGLService sets it to false and stops
     * both services. Otherwise a running MouseRoarService sets it to true and is sent the stop
     * action through stopRoarService. If neither runs, the mode from the intent stays.
     */
    public void refreshServiceState() {
        if (isServiceRunning(UiGLService.class)) {
            fromService = false;
            toggleServices(false);
        } else if (isServiceRunning(MouseRoarService.class)) {
            fromService = true;
            stopRoarService();
        }
    }

    /**
     * Request code 1000 is used in both branches, so onActivityResult handles a result from the
     * permission screen and one from MouseRoarActivity alike.
     */
    public void openRoarSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MousePrankNotificationActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent(MousePrankNotificationActivity.this, MouseRoarActivity.class);
            startActivityForResult(intent, 1000);
        }
    }

    public void openSetUpMouse() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(MousePrankNotificationActivity.this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1001);
        } else {
            Intent intent = new Intent(MousePrankNotificationActivity.this, SetUpMouseActivity.class);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Delivers the stop action to MouseRoarService; refreshServiceState is its only caller in this
     * class.
     */
    public void stopRoarService() {
        Intent intent = new Intent(MousePrankNotificationActivity.this, MouseRoarService.class);
        intent.setAction(ServiceActions.stopForegroundAction);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK closes this screen; a child left with back returns the default canceled
        // result and this screen stays. Codes 1000 and 1001 come from the settings openers, and
        // 500 and 600 come from startStopSnake.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                finish();
            } else if (requestCode == 1001) {
                finish();
            } else if (requestCode == 500) {
                finish();
            } else if (requestCode == 600) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When an ad can be shown it is shown instead of going back, and super is not called, so
        // back only closes the screen when no ad is available.
        if (AdHelper.canShowAd(getApplication())) {
            AdHelper.showAd(this);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouse_prank_notification);

        // Defaults to false when the extra is absent, which selects the mouse-in-phone title and
        // the roar-prank button below.
        fromService = getIntent().getBooleanExtra("intentfromservice", false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (fromService) {
            getSupportActionBar().setTitle(R.string.roar_titile);
        } else {
            getSupportActionBar().setTitle(R.string.title_mouse_in_phone_prank);
        }

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Runs after the title is chosen but before the image and texts, so those follow the
        // updated mode. For example, with the extra false and only MouseRoarService running, the
        // title stays the mouse-in-phone one while the body shows the roar-stopped text.
        refreshServiceState();
        if (fromService) {
            ((ImageView) findViewById(R.id.mouseprank)).setImageResource(R.drawable.selector_mouse_in_phone_prank);
            ((TextView) findViewById(R.id.textmouseprank)).setText(R.string.mouse_in_phone_prank);
            ((TextView) findViewById(R.id.toptxt)).setText(R.string.mouse_roar_prank_has_stopped);
        } else {
            ((ImageView) findViewById(R.id.mouseprank)).setImageResource(R.drawable.selector_mouse_roar_prank);
            ((TextView) findViewById(R.id.textmouseprank)).setText(R.string.mouse_roar_prank);
            ((TextView) findViewById(R.id.toptxt)).setText(R.string.mouse_in_phone_prank_has_stopped);
        }

        LinearLayout adBannerView = findViewById(R.id.adViewBottom);
        // Twelve icons in the same order as the three static arrays.
        Integer[] iconResources = new Integer[]{R.drawable.ghostprank,
                R.drawable.lionprank, R.drawable.antprank,
                R.drawable.brokenphone, R.drawable.snakephone,
                R.drawable.ghostcaller, R.drawable.cutpaste,
                R.drawable.makeup, R.drawable.talkinglion, R.drawable.quotes,
                R.drawable.waterfalls, R.drawable.mixer};
        AdBannerLoader.loadBanner(getApplication(), adBannerView, 6, prankKeys, prankTitles, prankPackages, iconResources);
        if (AdHelper.shouldLoadAd(getApplication())) {
            AdHelper.loadAd();
        }
    }

    /**
     * Opens the game menu without asking for a result, so this screen stays underneath it.
     */
    public void onGame(View view) {
        startActivity(new Intent(this, GameOptionSelectionActivity.class));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // No break follows, so after starting MainActivity and finishing, control falls
                // through to super and its return value is used.
                Intent intent = new Intent(MousePrankNotificationActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

                    }
                }
                break;
            // Reopens MouseRoarActivity only when overlay drawing is now allowed on API 23 or
            // later; on older versions nothing happens.
            case 1000:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(MousePrankNotificationActivity.this)) {
                    Intent intent = new Intent(MousePrankNotificationActivity.this, MouseRoarActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;
            // Same check as code 1000, but it launches SetUpMouseActivity under request code 1001,
            // so its result is handled like one from openSetUpMouse.
            case 400:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(MousePrankNotificationActivity.this)) {
                    Intent intent = new Intent(MousePrankNotificationActivity.this, SetUpMouseActivity.class);
                    startActivityForResult(intent, 1001);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * In mode true the main button sets up the mouse-in-phone prank; in mode false it opens the
     * roar settings, each through the overlay check.
     */
    public void startPrank(View view) {
        if (fromService) {
            openSetUpMouse();
        } else {
            openRoarSettings();
        }
    }

    /**
     * Opens the same two screens as startPrank but swapped and without the overlay check: mode
     * true opens MouseRoarActivity under 600, and mode false opens SetUpMouseActivity under 500.
     */
    public void startStopSnake(View view) {
        if (fromService) {
            Intent intent = new Intent(MousePrankNotificationActivity.this, MouseRoarActivity.class);
            startActivityForResult(intent, 600);
        } else {
            Intent intent = new Intent(MousePrankNotificationActivity.this, SetUpMouseActivity.class);
            startActivityForResult(intent, 500);
        }
    }

}
