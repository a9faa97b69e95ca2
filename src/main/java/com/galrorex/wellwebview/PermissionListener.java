/*
 * Callback pair that PermissionManager calls once with the user's answer.
 */
package com.galrorex.wellwebview;

interface PermissionListener {
    void PermissionGranted();

    void PermissionDenied();
}
