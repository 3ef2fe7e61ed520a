/*
 * Stand-in for the ad service's helper, which no registry serves: no ad is ever loaded or shown,
 * so every question answers false and every loader or show does nothing.
 */
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdHelper {

    public static void init(Application application) {
    }

    public static boolean isExitAdLoaded(Application application) {
        return false;
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean isInterstitialLoaded(Application application) {
        return false;
    }

    public static boolean shouldLoadAd(Application application) {
        return false;
    }

    public static boolean shouldShowAd(Application application) {
        return false;
    }

    public static boolean canShowAd(Application application) {
        return false;
    }

    public static void loadAd() {
    }

    public static void showAd() {
    }

    public static void showAd(Activity activity) {
    }

    public static void showExitAd(Activity activity) {
    }

    public static void showInterstitial() {
    }
}
