/*
 * Intent action strings that start and stop the prank overlay service.
 */
package com.pelrario.mouserunningprank.service;

public class ServiceActions {
    public static String startForegroundAction = "com.pelrario.mouseprank.service.action.startforeground";
    public static String stopForegroundAction = "com.pelrario.mouseprank.service.action.stopforeground";
}
