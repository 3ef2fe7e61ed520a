/*
 * Stand-in for the ad service's banner and cross-promotion loader, which no registry serves: it
 * loads nothing and leaves the given layout empty.
 */
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class AdBannerLoader {

    public static void loadAppPromotions(Application application, LinearLayout layout, int count,
            String[] names, String[] titles, String[] packages, Integer[] icons) {
    }

    public static void loadBanner(Application application, LinearLayout layout, int count,
            String[] names, String[] titles, String[] packages, Integer[] icons) {
    }

    public static void loadBanner(Application application, LinearLayout layout, String placement,
            int width, int height) {
    }
}
