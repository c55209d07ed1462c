package com.wa.sdk.common.model;

/**
 * The answer to a permission check: each permission asked for, and whether it was granted.
 */
public interface WAPermissionCallback {

    void onRequestPermissionResult(String[] permissions, boolean[] grantedResults);

    void onCancel();
}
