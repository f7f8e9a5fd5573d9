/*
 * STAND-IN for the device's Google Play services (not served by this project's registries):
 * only what LocationCollector calls.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
