/*
 * Keeps a static reference to the Application object, set in onCreate, which runs before any
 * activity is created.
 */
package com.pelrario.mouserunningprank.utils;

import android.app.Application;

public class ApplicationController extends Application {

    public static final String TAG = ApplicationController.class.getSimpleName();
    private static ApplicationController mInstance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

}
