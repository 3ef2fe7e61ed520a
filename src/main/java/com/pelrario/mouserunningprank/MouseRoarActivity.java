/*
 * Configures the roar prank with a switch for the hissing sound, a dialog choosing a delay of 0,
 * 30 or 60 seconds, and a save button. Save starts MouseRoarService when it is not running and
 * stops it when it is. Values are persisted through SettingsStore as soon as they change, with
 * delays stored in milliseconds. Starting the service is the only path that reports RESULT_OK,
 * which MousePrankNotificationActivity uses to close itself.
 */
package com.pelrario.mouserunningprank;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.service.MouseRoarService;
import com.pelrario.mouserunningprank.service.ServiceActions;
import com.pelrario.mouserunningprank.utils.SettingsStore;

public class MouseRoarActivity extends AppCompatActivity {
    private FloatingActionButton delayButton;
    private TextView delayText;

    SwitchCompat hissingToggle;
    /**
     * Refreshed on every save, not at creation.
     */
    private boolean serviceRunning;


    /**
     * Same lookup as in MousePrankNotificationActivity: an exact class-name match across all
     * running services.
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
     * Starting reports RESULT_OK before finishing; stopping sets no result, so the caller receives
     * the default canceled result and stays open.
     */
    public void toggleRoarService(boolean start) {
        if (start) {
            Intent intent = new Intent(MouseRoarActivity.this, MouseRoarService.class);
            intent.setAction(ServiceActions.startForegroundAction);
            startService(intent);
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(MouseRoarActivity.this, MouseRoarService.class);
            intent.setAction(ServiceActions.stopForegroundAction);
            startService(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never shows an ad here; it only calls loadAd when allowed and then always leaves.
        if (AdHelper.shouldLoadAd(getApplication())) {
            AdHelper.loadAd();
        }
        super.onBackPressed();
    }

    public void onClickSave(View view) {

        // The switch's own listener already stores the hissing flag; this step stores the same
        // state once more, and MouseSmashActivity reads that setting for its volume icon.
        SettingsStore.setHissing(this, hissingToggle.isChecked());

        // Running state is read at save time, so save acts as a toggle: a running service is
        // stopped and a stopped one is started.
        serviceRunning = isServiceRunning(MouseRoarService.class);
        if (serviceRunning) {
            toggleRoarService(false);
        } else {
            toggleRoarService(true);
        }

        // Reached on both branches; after a start, toggleRoarService has already called finish.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mouse_roar_prank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.roar_titile);

        hissingToggle = findViewById(R.id.enableHissingSoundToggle);
        // The switch shows the stored hissing flag, and each change is written at once without
        // waiting for save.
        hissingToggle.setChecked(SettingsStore.isHissingEnabled(this));

        hissingToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setHissing(MouseRoarActivity.this, isChecked);
            }
        });

        delayButton = findViewById(R.id.mouseRoarDelay);
        delayText = findViewById(R.id.mouseRoarText);

        int roarPrankDelayTime = SettingsStore.getRoarDelayTime(this);
        // Only the three exact values the dialog can store get a label; any other stored value
        // leaves the layout's default text.
        if (roarPrankDelayTime == 0) {
            delayText.setText(R.string.immediately);
        } else if (roarPrankDelayTime == 30 * 1000) {
            delayText.setText(R.string.in30seconds);

        } else if (roarPrankDelayTime == 60 * 1000) {
            delayText.setText(R.string.in_1_min);
        }

        if (AdHelper.shouldLoadAd(getApplication())) {
            AdHelper.loadAd();
        }

    }

    public void onDelayTime(View view) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogue_mouseprank_timechooser);
        dialog.setTitle(R.string.text_mouse_roar);
        final RadioGroup group = dialog.findViewById(R.id.radio_group);
        int delay = SettingsStore.getRoarDelayTime(this);
        // Integer division by 30000 maps the stored delay to a radio button. For example, 45000 /
        // 30000 = 1 selects radiobutton2; quotients above 2 check nothing.
        switch (delay / (30 * 1000)) {
            case 0: {
                group.check(R.id.radiobutton1);
                break;
            }
            case 1: {
                group.check(R.id.radiobutton2);
                break;
            }
            case 2: {
                group.check(R.id.radiobutton3);
                break;
            }
        }
        TextView cancel = dialog.findViewById(R.id.cancelButton);
        TextView save = dialog.findViewById(R.id.dialogue_save_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final else also covers no selection (getCheckedRadioButtonId returns -1), so
                // saving with nothing checked stores 60000.
                int id = group.getCheckedRadioButtonId();

                if (id == R.id.radiobutton1) {
                    SettingsStore.setRoarDelayTime(MouseRoarActivity.this, 0);
                    delayText.setText(R.string.immediately);

                } else if (id == R.id.radiobutton2) {
                    SettingsStore.setRoarDelayTime(MouseRoarActivity.this, 30 * 1000);
                    delayText.setText(R.string.in30seconds);

                } else {
                    SettingsStore.setRoarDelayTime(MouseRoarActivity.this, 60 * 1000);
                    delayText.setText(R.string.in_1_min);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // No break follows the home case, so super also handles the item.
        switch (menuItem.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
