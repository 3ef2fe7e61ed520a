/*
 * Settings screen for the overlay service UiGLService: two switches write the hissing and
 * notification flags to SettingsStore at once, direction buttons store a side value and restart
 * the service, and one button starts or stops it. Whether the service runs is read from
 * ActivityManager's running-service list each time, not tracked in a field. A restart is a stop
 * intent followed 200 ms later by a start intent sent through serviceHandler. AdHelper ads are
 * shown on opening and on back when one is ready.
 */
package com.pelrario.mouserunningprank;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.service.ServiceActions;
import com.pelrario.mouserunningprank.service.UiGLService;
import com.pelrario.mouserunningprank.utils.SettingsStore;

public class SetUpMouseActivity extends AppCompatActivity {

    SwitchCompat notificationToggle;
    SwitchCompat hissingSoundToggle;

    /**
     * Restarts the overlay service after the stop request sent by startMouseOnSide; any message,
     * whatever its content, triggers a start.
     */
    private Handler serviceHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Intent serviceIntent = new Intent(SetUpMouseActivity.this, UiGLService.class);
            serviceIntent.setAction(ServiceActions.startForegroundAction);
            startService(serviceIntent);
            return true;
        }
    });

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares fully qualified class names, so only that exact service class matches.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Stops a running service and starts it again shortly after so it picks up the new settings
    private void startMouseOnSide(int side) {
        // When the service is stopped nothing is sent, so a direction choice then only saves the
        // setting.
        if (isServiceRunning(UiGLService.class)) {

            Intent serviceIntent = new Intent(SetUpMouseActivity.this, UiGLService.class);
            serviceIntent.setAction(ServiceActions.stopForegroundAction);
            startService(serviceIntent);

            // The delay separates the start from the stop just sent, so the service goes down
            // before it comes back.
            serviceHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    public void onAllSides(View view) {
        // Direction values stored by the buttons are -1 here, 0 for left, 1 for right, 2 for top
        // and 3 for bottom.
        SettingsStore.setDirection(this, -1);
        startMouseOnSide(-1);
    }

    @Override
    public void onBackPressed() {
        // The ad is shown only when ready; normal back handling follows either way.
        if (AdHelper.isAdReady(getApplication()))
            AdHelper.showAd();
        super.onBackPressed();
    }

    public void onBottomMouseSelection(View view) {
        SettingsStore.setDirection(this, 3);
        startMouseOnSide(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up_mouse);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because a toolbar was just installed.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        hissingSoundToggle = findViewById(R.id.enableHissingSoundToggle);
        // Set before the listener is attached, so loading the stored value does not write it back.
        hissingSoundToggle.setChecked(SettingsStore.isHissing(this));
        hissingSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setHissing(SetUpMouseActivity.this, isChecked);
            }
        });

        notificationToggle = findViewById(R.id.showNotificationToggle);
        notificationToggle.setChecked(SettingsStore.isNotificationEnabled(this));
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsStore.setNotification(SetUpMouseActivity.this, isChecked);
            }
        });
        setStartStopText(findViewById(R.id.startSnakeAnnimationButton));
        // Each time the screen opens, a running service is restarted with the stored direction; a
        // stopped one is left alone.
        startMouseOnSide(SettingsStore.getDirection(SetUpMouseActivity.this));

        if (AdHelper.isAdReady(getApplication()))
            AdHelper.showAd();

    }

    public void onLeftMouseSelection(View view) {
        SettingsStore.setDirection(this, 0);
        startMouseOnSide(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Navigates up, yet still passes the item to super.
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRightMouseSelection(View view) {
        SettingsStore.setDirection(this, 1);
        startMouseOnSide(1);
    }

    public void onTopMouseSelection(View view) {
        SettingsStore.setDirection(this, 2);
        startMouseOnSide(2);
    }

    /**
     * The view must be a Button, or the cast throws ClassCastException.
     */
    public void setStartStopText(View view) {
        if (isServiceRunning(UiGLService.class)) {
            ((Button) view).setText(getString(R.string.stop));
        } else {
            ((Button) view).setText(getString(R.string.start));
        }
    }

    public void startStopSnake(View view) {
        if (isServiceRunning(UiGLService.class)) {

            ((Button) view).setText(getString(R.string.start));

            Intent serviceIntent = new Intent(SetUpMouseActivity.this, UiGLService.class);
            serviceIntent.setAction(ServiceActions.stopForegroundAction);
            startService(serviceIntent);
        } else {
            ((Button) view).setText(getString(R.string.stop));

            Intent serviceIntent = new Intent(SetUpMouseActivity.this, UiGLService.class);
            serviceIntent.setAction(ServiceActions.startForegroundAction);
            startService(serviceIntent);

            // The launching screen receives RESULT_OK together with this activity's own intent.
            setResult(RESULT_OK, getIntent());
            finish();
        }
        // The screen closes after either action.
        finish();
    }

}
