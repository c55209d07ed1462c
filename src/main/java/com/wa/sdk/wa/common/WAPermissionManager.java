/*
 * Requests one Android runtime permission at a time and reports the outcome to a
 * WAPermissionCallback. checkSelfPermission answers at once when the permission is held; otherwise
 * it stores the callback under a request code derived from the permission and asks the system. The
 * hosting Activity must pass the result to onRequestPermissionsResult, which pulls the callback.
 * For a denied permission flagged as forced, it may show a rationale dialog that asks again, or a
 * settings dialog that opens the app's system settings. The force flag and two messages are kept
 * per permission between request and result.
 */
package com.wa.sdk.wa.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.WindowManager;

import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAPermissionCallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.wa.R;

import java.util.HashMap;
import java.util.Map;

public class WAPermissionManager {
  /**
   * Base added to each RequestCodeOffset, giving codes 100 to 105.
   */
  private static final int PERMISSION_REQUEST_CODE_OFFSET = 100;

  private static WAPermissionManager mInstance = null;
  /**
   * Pending callbacks by request code. Codes come from the permission, so a second request for the
   * same permission before the first result replaces the first callback, and every permission
   * outside the four named ones shares code 105.
   */
  private final Map<Integer, WAPermissionCallback> mPermissionCallbacks = new HashMap<>();

  /**
   * Whether a denial leads to the rationale or settings flow; isForceRequest treats a missing
   * entry as false.
   */
  private final Map<String, Boolean> mForceRequest = new HashMap<>();
  /**
   * Rationale text per permission, "" when none; an empty value makes a forced denial report false
   * at once.
   */
  private final Map<String, String> mDenyConfirmMsg = new HashMap<>();
  /**
   * Settings-dialog text per permission, used once the user can no longer be asked; "" means
   * report false instead.
   */
  private final Map<String, String> mForceSettingMsg = new HashMap<>();

  private WAPermissionManager() {
  }

  /**
   * Locking on the class makes sure only one instance is created; later calls return it.
   */
  public static WAPermissionManager getInstance() {
    synchronized (WAPermissionManager.class) {
      if (mInstance == null) {
        mInstance = new WAPermissionManager();
      }
    }
    return mInstance;
  }

  public boolean isPermissionGranted(Activity activity, String permission) {
    int res = ActivityCompat.checkSelfPermission(activity, permission);
    return (res == PackageManager.PERMISSION_GRANTED);
  }

  public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission,
                                  WAPermissionCallback permissionCallback) {
    // Already held: the callback hears true synchronously, and no request is made and no state is
    // stored.
    if (isPermissionGranted(activity, permission)) {
      // has permission
      if (permissionCallback != null) {
        permissionCallback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
      }
      return;
    }

    // Clears a force flag left by the forcing overload, so a denial from this request is reported
    // directly.
    mForceRequest.remove(permission);

    // request permission
    final int requestCode = getRequestCode(permission);
    // Stored before the system call so onRequestPermissionsResult can find it by the same code.
    addCallback(requestCode, permissionCallback);
    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
  }

  public void checkSelfPermission(@NonNull Activity activity, @NonNull String permission,
                                  boolean isForceRequest, String confirmMsg, String settingMsg,
                                  WAPermissionCallback permissionCallback) {
    if (isPermissionGranted(activity, permission)) {
      // has permission
      if (permissionCallback != null) {
        permissionCallback.onRequestPermissionResult(new String[]{permission}, new boolean[]{true});
      }
      return;
    }

    // Flag and messages overwrite earlier ones for the same permission; null or empty messages are
    // stored as "".
    mForceRequest.put(permission, isForceRequest);

    mDenyConfirmMsg.put(permission, StringUtil.isEmpty(confirmMsg) ? "" : confirmMsg);
    mForceSettingMsg.put(permission, StringUtil.isEmpty(settingMsg) ? "" : settingMsg);

    // request permission
    final int requestCode = getRequestCode(permission);
    addCallback(requestCode, permissionCallback);
    ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
  }

  /**
   * Returns null without asking when READ_PHONE_STATE is not granted.
   */
  public String getDeviceId(Activity activity) {
    if (isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE)) {
      return WAUtil.getDeviceId(activity);
    }

    return null;
  }

  /**
   * Returns true when the result is final and the callback has been told (or a settings dialog now
   * owns it), and false for empty arrays, a multi-permission result, or a rationale dialog that
   * leaves the request pending.
   */
  public boolean onRequestPermissionsResult(final Activity activity, final int requestCode,
                                            final String[] permissions, final int[] grantResults) {
    if (permissions == null || permissions.length <= 0 ||
            grantResults == null || grantResults.length <= 0) {
      return false;
    }

    // Only single-permission requests are made here, so any other result cancels the callback.
    if (permissions.length != 1 || grantResults.length != 1) {
      WAPermissionCallback permissionCallback = pullCallback(requestCode);
      if (permissionCallback != null) {
        permissionCallback.onCancel();
      }
      return false;
    }

    // Any value other than DENIED is GRANTED, so the callback receives true.
    if (PackageManager.PERMISSION_DENIED != grantResults[0]) {
      WAPermissionCallback permissionCallback = pullCallback(requestCode);
      if (permissionCallback != null) {
        permissionCallback.onRequestPermissionResult(permissions,
                new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]});
      }

      return true;
    }

    final String permission = permissions[0];

    // Without a force flag, a denial ends the request with false.
    if (!isForceRequest(permission)) {
      WAPermissionCallback permissionCallback = pullCallback(requestCode);
      if (permissionCallback != null) {
        permissionCallback.onRequestPermissionResult(permissions, new boolean[]{false});
      }

      return true;
    }

    // The system still allows asking again, so a rationale can be shown if a message was given.
    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
      // should show rationale
      String deniedMsg = getPermissionRationaleMsg(permission);
      if (StringUtil.isEmpty(deniedMsg)) {
        WAPermissionCallback permissionCallback = pullCallback(requestCode);
        if (permissionCallback != null) {
          permissionCallback.onRequestPermissionResult(permissions, new boolean[]{false});
        }

        return true;
      }

      // The callback stays stored: the dialog either requests again with the same code, so this
      // method runs again, or reports false itself.
      showRequestPermissionRationale(activity, permissions[0], requestCode, deniedMsg);

      return false;
    }

    // never ask again
    String settingMsg = getPermissionSettingMsg(permission);
    // No settings message means the denial is final and reported as false.
    if (StringUtil.isEmpty(settingMsg)) {
      WAPermissionCallback permissionCallback = pullCallback(requestCode);
      if (permissionCallback != null) {
        permissionCallback.onRequestPermissionResult(permissions, new boolean[]{false});
      }

      return true;
    }

    // Back press or a touch outside cancels the dialog and reports false, because grantResults[0]
    // is DENIED in this branch; the settings button sends onCancel instead.
    showPermissionSettingDialog(activity, requestCode, settingMsg, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        WAPermissionCallback permissionCallback = pullCallback(requestCode);
        if (permissionCallback != null) {
          permissionCallback.onRequestPermissionResult(permissions,
                  new boolean[]{PackageManager.PERMISSION_GRANTED == grantResults[0]});
        }
      }
    });

    return true;
  }

  /**
   * Overwrites any callback already held for the code.
   */
  private void addCallback(int requestCode, WAPermissionCallback permissionCallback) {
    synchronized (mPermissionCallbacks) {
      mPermissionCallbacks.put(requestCode, permissionCallback);
    }
  }

  /**
   * Removes and returns the callback so each one fires once; returns null if none was stored or it
   * was already taken.
   */
  private WAPermissionCallback pullCallback(int requestCode) {
    WAPermissionCallback permissionCallback = null;

    synchronized (mPermissionCallbacks) {
      if (mPermissionCallbacks.containsKey(requestCode)) {
        permissionCallback = mPermissionCallbacks.get(requestCode);
        mPermissionCallbacks.remove(requestCode);
      }
    }

    return permissionCallback;
  }

  private String getPermissionRationaleMsg(String permission) {
    String message = mDenyConfirmMsg.get(permission);
    return StringUtil.isEmpty(message) ? "" : message;
  }

  private String getPermissionSettingMsg(String permission) {
    String message = mForceSettingMsg.get(permission);
    return StringUtil.isEmpty(message) ? "" : message;
  }

  private boolean isForceRequest(String permission) {
    if (mForceRequest.containsKey(permission)) {
      return mForceRequest.get(permission);
    }

    return false;
  }

  /**
   * Example: READ_PHONE_STATE maps to 100 + 4 = 104, and any unlisted permission gets 105.
   */
  private int getRequestCode(String permission) {
    if (Manifest.permission.GET_ACCOUNTS.equals(permission)) {
      return RequestCodeOffset.PermissionGetAccounts.toRequestCode();
    }

    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
      return RequestCodeOffset.PermissionReadPhoneState.toRequestCode();
    }

    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
      return RequestCodeOffset.PermissionWriteExternalStorage.toRequestCode();
    }

    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
      return RequestCodeOffset.PermissionReadExternalStorage.toRequestCode();
    }

    return RequestCodeOffset.PermissionDefault.toRequestCode();
  }

  /**
   * A "%s" in the message is filled with the app label, or with "App" when ApplicationInfo is
   * null.
   */
  private void showRequestPermissionRationale(@NonNull final Activity activity, @NonNull final String permission,
                                              @NonNull final int requestCode, @NonNull String rationaleMessage) {
    ApplicationInfo applicationInfo = activity.getApplicationInfo();
    String applicationName = (applicationInfo == null) ? "App" : applicationInfo.loadLabel(activity.getPackageManager()).toString();
    if (rationaleMessage.contains("%s")) {
      rationaleMessage = String.format(rationaleMessage, applicationName);
    }

    final AlertDialog dialog = new AlertDialog.Builder(activity)
            .setMessage(rationaleMessage)
            .setNegativeButton(R.string.wa_sdk_permission_return, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Asking again with the same code lets the still-pending callback receive the new
                // result.
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
              }
            })
            .setPositiveButton(R.string.wa_sdk_permission_confirm, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming accepts the denial, so the callback gets false.
                WAPermissionCallback permissionCallback = pullCallback(requestCode);
                if (permissionCallback != null) {
                  permissionCallback.onRequestPermissionResult(new String[]{permission}, new boolean[]{false});
                }
              }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
              }
            })
            .create();

    // Outside touches are ignored, but back still cancels and requests again.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  private void showPermissionSettingDialog(final Activity activity, final int requestCode, String settingMessage,
                                           DialogInterface.OnCancelListener onCancelListener) {
    activity.getResources();
    activity.getPackageName();

    ApplicationInfo applicationInfo = activity.getApplicationInfo();
    String applicationName = (applicationInfo == null) ? "App" :
            applicationInfo.loadLabel(activity.getPackageManager()).toString();
    if (settingMessage.contains("%s")) {
      settingMessage = String.format(settingMessage, applicationName);
    }

    // Uses the BottomFillDialog style and is stretched to full width at the bottom after show().
    final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.BottomFillDialog)
            .setMessage(settingMessage)
            .setPositiveButton(R.string.wa_sdk_permission_settings, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // The callback is closed with onCancel before the settings screen opens, whose
                // result comes back under a different request code.
                WAPermissionCallback permissionCallback = pullCallback(requestCode);
                if (permissionCallback != null) {
                  permissionCallback.onCancel();
                }

                openApplicationDetailSettings(activity);
              }
            })
            .show();

    // A touch outside cancels, which runs the listener set on the next line.
    dialog.setCanceledOnTouchOutside(true);
    dialog.setOnCancelListener(onCancelListener);

    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    params.gravity = Gravity.BOTTOM;
    dialog.getWindow().setAttributes(params);
  }

  private void openApplicationDetailSettings(Activity activity) {
    // goto app setting page
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    // The package: URI points the settings screen at this app.
    intent.setData(Uri.parse("package:" + activity.getPackageName()));
    activity.startActivityForResult(intent, WACallbackManagerImpl.RequestCodeOffset.ApplicationSettings.toRequestCode());
  }

  /**
   * Offsets turned into request codes by adding PERMISSION_REQUEST_CODE_OFFSET.
   */
  enum RequestCodeOffset {
    PermissionMultiple(0), PermissionGetAccounts(1), PermissionReadExternalStorage(2), PermissionWriteExternalStorage(3),
    PermissionReadPhoneState(4), PermissionDefault(5);

    private final int offset;

    RequestCodeOffset(int offset) {
      this.offset = offset;
    }

    public int toRequestCode() {
      return PERMISSION_REQUEST_CODE_OFFSET + offset;
    }
  }
}
