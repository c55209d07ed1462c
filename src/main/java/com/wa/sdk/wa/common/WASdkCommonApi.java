/*
 * Loads the online parameters asynchronously and gives the caller only the CPS download URL from
 * them, mapping each outcome of the load to the same outcome on the caller's callback, which may
 * be null.
 */
package com.wa.sdk.wa.common;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * About the common interface module
 */
public class WASdkCommonApi {

  private WASdkCommonApi() {}

  public static WASdkCommonApi newInstance() {
    return new WASdkCommonApi();
  }

  public void getAppUpdateLinkTask(final WACallback<String> updateLinkCallback) {
    WASdkOnlineParameter.getInstance().loadParameterAsync(new WACallback<WAParameterResult>() {
      @Override
      public void onSuccess(int code, String msg, WAParameterResult data) {
        if (updateLinkCallback != null) {
          // On success the payload is the download URL from the parameter result.
          updateLinkCallback.onSuccess(code, msg, data.getCpsDownloadUrl());
        }
      }

      @Override
      public void onCancel() {
        if (updateLinkCallback != null) {
          updateLinkCallback.onCancel();
        }
      }

      @Override
      public void onError(int code, String msg, WAParameterResult data, Throwable e) {
        if (updateLinkCallback != null) {
          // Error data is replaced with null, since the caller's callback expects a String.
          updateLinkCallback.onError(code, msg, null, e);
        }
      }
    });
  }
}
