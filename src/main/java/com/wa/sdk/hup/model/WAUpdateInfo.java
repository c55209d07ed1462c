package com.wa.sdk.hup.model;

/**
 * The update that a HUP component found and WAHupProxy.startUpdate installs.
 */
public class WAUpdateInfo {
}
