/*
 * Reads and writes app settings as single keys in one private SharedPreferences file named by the
 * app_name string resource. Each getter supplies its own default when its key is absent. Every
 * call looks the file up again, so nothing is cached here. Every setter saves with commit, which
 * writes before returning, and its result is not checked.
 */
package com.pelrario.mouserunningprank.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelrario.mouserunningprank.R;

public class SettingsStore {

    /**
     * The file name is the app_name value for the current configuration, so changing that string
     * makes every method here use a different file, where all the defaults apply.
     */
    public static int getSpeed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("speed", 1);
    }

    /**
     * commit blocks the calling thread until the write finishes, so a call from the main thread
     * holds it for that time.
     */
    public static void setDirection(Context context, int direction ) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("direction", direction);
        ed.commit();
    }

    /**
     * Writes the same hissing key as setHissingFlag, so the two calls have the same effect.
     */
    public static void setHissing(Context context, boolean hissing ) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("hissing", hissing);
        ed.commit();
    }

    public static int getSize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("size", 2);
    }

    public static void setRoarDelayTime(Context context, int delay) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("roar_delay_time", delay);
        ed.commit();
    }

    public static void setNotification(Context context, boolean enabled ) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("notification", enabled);
        ed.commit();
    }

    public static void setHissingFlag(Context context, boolean hissing ) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("hissing", hissing);
        ed.commit();
    }

    /**
     * Returns false when hissing was never saved, while isHissingEnabled returns true for the same
     * missing key.
     */
    public static boolean isHissing(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("hissing", false);
    }

    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("notification", true);
    }

    public static int getPrankCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        // The key name is kept as it stands, because renaming it would lose values that are
        // already saved.
        return prefs.getInt("numberofsnakeinsnakeprank", 1);
    }

    public static int getDirection(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("direction", -1);
    }

    public static int getRoarDelayTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getInt("roar_delay_time", 30000);
    }

    public static boolean isHissingEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString( R.string.app_name), Context.MODE_PRIVATE);
        return prefs.getBoolean("hissing", true);
    }

}
