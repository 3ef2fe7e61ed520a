/*
 * Home screen that launches the mouse prank screens, the smash game menu and the talking-mouse
 * instructions, and fills a bottom layout with app promotions. The overlay pranks first check the
 * draw-over-other-apps permission and open the system settings page when it is missing. The
 * talking mouse first checks the record-audio permission. A RESULT_OK from the setup screen (1004)
 * or the roar screen (33) closes this activity. UiGLService is stopped on creation if running, and
 * when an intent with the stop-prank flag arrives.
 */
package com.pelrario.mouserunningprank;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.dexati.adclient.AdBannerLoader;
import com.dexati.adclient.AdHelper;
import com.pelrario.mouserunningprank.service.ServiceActions;
import com.pelrario.mouserunningprank.service.UiGLService;
import com.pelrario.mouserunningprank.talkingMouse.TalkingInstructionActivity;

public class MainActivity extends AppCompatActivity {
	/**
	 * These three arrays and the icon array in onCreate are parallel: entry i of each describes
	 * the same promoted app. All four must keep the same length and order.
	 */
	private static String 	prankNames[] = {
		"ghostprank",
		"lionprank",
		"antprank",
		"brokenphone",
		"snakephone",
		"ghostcaller",
		"cutpaste",
		"makeup",
		"talkinglion",
		"quotes",
		"waterfalls",
		"mixer"
	};

	private static String 	prankTitles[] = {
		"Ghost In Phone",
		"Lion In Phone",
		"Ants in Phone",
		"Broken Phone Prank",
		"Snake in Phone",
		"Ghost Caller Prank",
		"Cut Paste Photos",
		"Makeup Editor",
		"Talking Lion",
		"Picture Quotes",
		"Waterfall Frames",
		"Photo Mixer"
	};

	private static String 	prankPackages[] = {
		"com.pelrario.ghostprank",
		"com.pelrario.lionInPhonePrank",
		"com.pelrario.antprank",
		"com.pelrario.brokenscreenprank",
		"com.pelrario.snakeprank",
		"com.pelrario.ghostphonecall",
		"com.km.cutpaste.util",
		"com.km.facemakeup",
		"com.km.voice.talkinglion",
		"com.km.picturequotes",
		"com.km.waterfallframes",
		"com.km.photo.mixer"
	};

	private boolean serviceStartPending;
	final String 	referrerParams;

	public MainActivity() {
		referrerParams = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";
	}

	/**
	 * Compares the fully qualified class name with every running service the ActivityManager
	 * reports, and returns false when none match.
	 */
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only code 1004 leads to the instructions screen; for any other code, a granted permission
	 * does nothing. Below Android 6.0 permissions are granted at install time, so the runtime
	 * check is skipped there.
	 */
	private void checkAudioPermission(int audioPermissionCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = ContextCompat.checkSelfPermission(this,
					Manifest.permission.RECORD_AUDIO);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				// This is true when the user declined before without choosing not to be asked
				// again. In that case the reason is shown before asking once more.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
					// An indefinite snackbar stays open until the user taps the action that asks
					// again.
					Snackbar
							.make(
									findViewById(R.id.LinearLayout1),
									R.string.permission_rationale_rw, Snackbar.LENGTH_INDEFINITE)
							.setAction(
									R.string.done,
									new View.OnClickListener() {
										public void onClick(View view) {
											ActivityCompat.requestPermissions(
													MainActivity.this,
													new String[] { Manifest.permission.RECORD_AUDIO },
													audioPermissionCode);
										}
									}).show();
					return;
				} else {
					// The answer arrives in onRequestPermissionsResult with the same request code.
					ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO },
							audioPermissionCode);
					return;
				}
			} else {
				switch (audioPermissionCode) {
				case 1004:
					startTalkingInstruction();
					break;
				default:
					return;
				}
			}
		} else {
			switch (audioPermissionCode) {
			case 1004:
				startTalkingInstruction();
				break;
			default:
				return;
			}
		}
	}

	private void startTalkingInstruction() {
		startActivity(new Intent(this, TalkingInstructionActivity.class));
	}

	/**
	 * Starting and stopping both go through startService to the same service and differ only in
	 * the action string.
	 */
	public void setServiceRunning(boolean serviceRunning) {
		if (serviceRunning) {
			Intent intent = new Intent(this, UiGLService.class);
			intent.setAction(ServiceActions.startForegroundAction);
			startService(intent);
		} else {
			Intent intent = new Intent(this, UiGLService.class);
			intent.setAction(ServiceActions.stopForegroundAction);
			startService(intent);
		}
	}

	public void startMouseRoar() {
		// Drawing over other apps needs the overlay permission first
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !Settings.canDrawOverlays(this)) {
			// Opens the system overlay settings page for this package, tagged with request code
			// 1234.
			startActivityForResult(
					new Intent(
							Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName())),
					1234);
			return;
		} else {
			// Code 33 lets onActivityResult close this screen when the roar screen returns
			// RESULT_OK.
			startActivityForResult(new Intent(this, MouseRoarActivity.class), 33);
			return;
		}
	}

	public void startMouseRun() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !Settings.canDrawOverlays(this)) {
			startActivityForResult(
					new Intent(
							Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName())),
					1234);
			return;
		} else {
			// This reuses 1004, the audio permission code. The two are told apart by the callback
			// they reach: onActivityResult here, onRequestPermissionsResult for the permission.
			startActivityForResult(new Intent(this, SetUpMouseActivity.class),
					1004);
			return;
		}
	}

	/**
	 * Only RESULT_OK with code 1004 or 33 finishes this activity. Cancelled results and other
	 * codes keep the home screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1004)
				finish();
			else if (requestCode == 33)
				finish();
		}
	}

	@Override
    public void onBackPressed() {
		// When an exit ad is ready it is shown instead, and this method does not finish the
		// activity in that case.
		if (AdHelper.isExitAdLoaded(getApplication())) {
			AdHelper.showExitAd(MainActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    public void onClickMouseRoar(View view) {
		startMouseRoar();
	}

	public void onClickMouseRun(View view) {
		startMouseRun();
	}

	public void onClickSmash(View view) {
		startActivity(new Intent(this, GameOptionSelectionActivity.class));
	}

	public void onClickTalkingMouse(View view) {
		checkAudioPermission(1004);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_main);
		// A prank service still running from an earlier session is stopped whenever this screen is
		// created.
		if (isServiceRunning(UiGLService.class))
			stopService(new Intent(this, UiGLService.class));
		AdHelper.init(getApplication());

		LinearLayout adLay = findViewById(R.id.adViewBottom);

		Integer[] iconResources = new Integer[] {
				R.drawable.ghostprank,
				R.drawable.lionprank,
				R.drawable.antprank,
				R.drawable.brokenphone,
				R.drawable.snakephone,
				R.drawable.ghostcaller,
				R.drawable.cutpaste,
				R.drawable.makeup,
				R.drawable.talkinglion,
				R.drawable.quotes,
				R.drawable.waterfalls,
				R.drawable.mixer };

		// Passes 6, together with the four parallel twelve-entry arrays, to the loader, which
		// fills adLay.
		AdBannerLoader
				.loadAppPromotions(getApplication(),
						adLay, 6, prankNames, prankTitles,
						prankPackages, iconResources);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this activity is reused, the stop-prank flag arrives here rather than in onCreate,
		// so it is checked again.
		if (intent.getBooleanExtra("com.pelrario.mouseprank.service.action.stopPrank", false))
			stopService(new Intent(this, UiGLService.class));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1234:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& Settings.canDrawOverlays(this))
				startActivity(new Intent(this, SetUpMouseActivity.class));
			break;
		case 1004:
			// On Android 4.0 and 4.0.3 the instructions open even without a granted result. An
			// empty result array, as for an interrupted request, opens nothing.
			if (grantResults.length > 0
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED
							|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH
							|| Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1))
				startTalkingInstruction();
			break;
		default:
			break;
		}
		// After any permission answer, a pending service start is carried out unless the service
		// already runs, and the flag is cleared either way.
		if (serviceStartPending && !isServiceRunning(UiGLService.class))
			setServiceRunning(true);
		serviceStartPending = false;
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}
}
