/*
 * Callback that receives a touch hit count and a finish signal.
 */
package com.pelrario.mouserunningprank.utils;

public interface HitListener {
    void onHit(int count);

    void onFinish();
}
