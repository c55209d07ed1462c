/*
 * Shows a centered login dialog that lists login platforms, can log in again automatically with
 * the last used platform, and makes taps on a platform wait for privacy-policy agreement. The
 * constructor runs setupView, which binds the views, reads the stored and online policy versions
 * from shared preferences to pick the first screen, and then marks platforms without a "USR"
 * component as disabled. login() must be called next: it stores the caller's callback and either
 * fetches the login ways behind a loading spinner or goes straight to the choice between
 * auto-login and showing the dialog. loginWithPlatform hands the chosen platform to a WAIUser
 * component whose result comes back through loginCallback, which forwards it to the caller and
 * closes the dialog on success.
 */
package com.wa.sdk.wa.user.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LastLoginStore;
import com.wa.sdk.wa.user.LoginWayManager;
import com.wa.sdk.wa.user.adapter.PlatformAdapter;
import com.wa.sdk.wa.user.LoginWayItem;
import com.wa.sdk.wa.user.LoginWayResult;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.widget.TextDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog {
    WACallback callback;
    LastLoginStore lastLogin;
    PlatformAdapter platformAdapter;
    private final Map<String, WAComponent> components = new HashMap<>();
    boolean autoLogin = false;
    private LoadingDialog loadingDialog;
    private String loginExtra = "";
    /**
     * Receives the result of WAIUser.login, forwards it to the caller's callback, and always hides
     * the spinner whether the login succeeds, fails or is cancelled.
     */
    private WACallback loginCallback = new WACallback() {
        @Override
        public void onSuccess(int code, String message, Object data) {
            onLoginSuccess(code, message, (WALoginResult) data);
        }

        @Override
        public void onError(int code, String message, Object data, Throwable throwable) {
            onLoginError(code, message, (WALoginResult) data, throwable);
        }

        @Override
        public void onCancel() {
            if (callback != null) {
                callback.onCancel();
            }

            hideLoading();
        }

        void onLoginSuccess(int code, String message, WALoginResult result) {
            if (callback != null) {
                callback.onSuccess(code, message, result);
            }

            // The platform is stored only when this session was started with auto-login, so a
            // later auto-login session can read it back through getLastPlatform.
            if (autoLogin) {
                lastLogin.save(result.getPlatform());
            }

            hideLoading();
            // Only success dismisses the dialog; on error or cancel it stays open so the user can
            // pick another platform.
            dismiss();
        }

        void onLoginError(int code, String message, WALoginResult result, Throwable throwable) {
            if (callback != null) {
                callback.onError(code, message, result, throwable);
            }

            hideLoading();
        }
    };

    public LoginDialog(Context context) {
        // The theme is looked up by name at runtime; getIdentifier returns 0 when no such style
        // exists in the app package.
        this(context, getResourceId(context, "WASdkLoginDialogTheme", "style"));
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        // setupView runs inside the constructor, so the views, the adapter and the privacy state
        // are ready before login() is called.
        setupView(context);
    }

    public static void showLogin(Activity activity, boolean autoLogin, String loginExtra, WACallback callback) {
        LoginDialog dialog = new LoginDialog(activity);
        dialog.login(autoLogin, loginExtra, callback);
    }

    /**
     * Must be called after construction: it sets callback, autoLogin and loginExtra, which the
     * listeners and loginCallback read later.
     */
    public void login(boolean autoLogin, String loginExtra, WACallback callback) {
        this.callback = callback;
        this.autoLogin = autoLogin;
        this.loginExtra = loginExtra;

        setCanceledOnTouchOutside(false);

        // An empty adapter means no login ways are known yet, so they are fetched behind the
        // spinner; tracking logs the start, then the item count on success, the error code on
        // failure, or "-100" on cancel.
        if (platformAdapter.isEmpty()) {
            showLoading();
            LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());
            LoginWayManager.getInstance().fetchLoginWays(new WACallback() {
                @Override
                public void onSuccess(int code, String message, Object data) {
                    onWaysLoaded(code, message, (LoginWayResult) data);
                }

                @Override
                public void onError(int code, String message, Object data, Throwable throwable) {
                    onWaysFailed(code, message, (LoginWayResult) data, throwable);
                }

                @Override
                public void onCancel() {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "-100");
                    hideLoading();
                    if (callback != null) {
                        callback.onCancel();
                    }
                }

                void onWaysLoaded(int code, String message, LoginWayResult result) {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), result.getItems().size() + "");
                    showPlatforms(result.getItems());

                    String lastPlatform = lastLogin.getLastPlatform();
                    // The qualifier reads the field rather than the captured autoLogin parameter
                    // of login(); both hold the same value here.
                    if (LoginDialog.this.autoLogin && !StringUtil.isEmpty(lastPlatform)) {
                        // On auto-login the dialog is never shown and the spinner stays up;
                        // showLoading in loginWithPlatform reuses it and loginCallback hides it.
                        loginWithPlatform(lastPlatform);
                    } else {
                        hideLoading();
                        show();
                    }
                }

                void onWaysFailed(int code, String message, LoginWayResult result, Throwable throwable) {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), code+"");
                    hideLoading();
                    if (callback != null) {
                        // The data and throwable from the fetch are not passed on; the caller gets
                        // only the code and message.
                        callback.onError(code, message, null, null);
                    }
                }
            });
        } else {
            // Ways are already loaded, so the same auto-login choice is made without a spinner.
            String lastPlatform = lastLogin.getLastPlatform();
            if (LoginDialog.this.autoLogin && !StringUtil.isEmpty(lastPlatform)) {
                loginWithPlatform(lastPlatform);
            } else {
                show();
            }
        }
    }

    /**
     * Opened in bindViews on the "wa_sdk_config" preference file and used by show() to store the
     * policy version as seen.
     */
    WASharedPrefHelper prefHelper;

    /**
     * Policy text and time last stored as shown; only the time is compared with the online time in
     * bindViews.
     */
    String privacyPolicy;

    String privacyPolicyTime;

    /**
     * Current policy text and time; an empty text turns the whole privacy flow off.
     */
    String onlinePrivacyPolicy;

    String onlinePrivacyPolicyTime;

    @Override
    public void show() {
        // Each show stores the online version as seen, whatever the user later picks. Example:
        // online time "T2" and stored "T1" ask for agreement on this open; after show the stored
        // time is "T2", so the next dialog opens on the login screen.
        super.show();
        // Remember the policy version that has now been shown to the user.
        prefHelper.saveString("privacy_and_cookie_policy", onlinePrivacyPolicy);
        prefHelper.saveString("privacy_and_cookie_policy_time", onlinePrivacyPolicyTime);
    }

    private void setupView(Context context) {
        setContentView(R.layout.wa_sdk_layout_login_form);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        lastLogin = new LastLoginStore(context);
        bindViews(context);
        // Must follow bindViews, because loadPlatforms disables items in the adapter that
        // bindViews creates.
        loadPlatforms();

        // Fires for the back key and for backButton's cancel(), but not for the dismiss() after a
        // successful login.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    LinearLayout privacyLayout;
    LinearLayout loginLayout;
    ImageButton backButton;
    private TextView rejectView;
    private TextView agreeView;
    private TextView readPrivacyView;
    CheckBox privacyCheckBox;
    private LinearLayout checkboxLayout;

    private void bindViews(final Context context) {
        privacyLayout = (LinearLayout) findViewById(R.id.ll_privacy);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        checkboxLayout=(LinearLayout) findViewById(R.id.ll_cb);
        backButton = (ImageButton) findViewById(R.id.wa_sdk_ibtn_login_form_left);
        rejectView = (TextView) findViewById(R.id.wa_sdk_tv_privacy_reject);
        agreeView = (TextView) findViewById(R.id.wa_sdk_tv_privacy_agree);
        readPrivacyView = (TextView) findViewById(R.id.wa_sdk_tv_read_privacy);
        privacyCheckBox = (CheckBox) findViewById(R.id.cb_privacy);

        // performClick toggles the box and so fires its change listener, letting the whole row act
        // as the checkbox.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyCheckBox.performClick();
            }
        });

        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // privacyAgreed mirrors the checkbox and is the only check made before a tapped
                // platform logs in.
                privacyAgreed = isChecked;
            }
        });
        rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button was hidden while agreement was pending; either choice restores
                // it and switches to the login screen.
                backButton.setVisibility(View.VISIBLE);
                // Rejecting still opens the login screen, but with the box unchecked, so platform
                // taps show the toast until the user ticks it.
                privacyCheckBox.setChecked(false);
                privacyLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backButton.setVisibility(View.VISIBLE);
                privacyCheckBox.setChecked(true);
                privacyLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        });

        readPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextDialog.show(context, context.getString(R.string.privacy_and_cookie_policy), onlinePrivacyPolicy+"");
            }
        });


        final GridView gridView = (GridView) findViewById(R.id.wa_sdk_gv_login_form);

        platformAdapter = new PlatformAdapter(getContext());
        gridView.setAdapter(platformAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                LoginWayItem item = platformAdapter.getLoginWayItem(position);
                if (null != item) {
                    // Only grid taps pass this check; the auto-login path in login() calls
                    // loginWithPlatform directly.
                    if (privacyAgreed) {
                        loginWithPlatform(item.getPlatform());
                    } else {
                        Toast toast =
                                Toast.makeText(context,
                                        context.getString(R.string.please_agree_to_the_privacy_policy_first), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() goes through the OnCancelListener set in setupView, which reports
                // onCancel to the caller.
                cancel();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_login_form_loading);

        TextView privacyLink = (TextView) findViewById(R.id.tv_privacy);
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextDialog.show(context, context.getString(R.string.privacy_and_cookie_policy), onlinePrivacyPolicy+"");
            }
        });

        TextView privacyLink2 = (TextView) findViewById(R.id.tv_privacy1);
        privacyLink2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextDialog.show(context, context.getString(R.string.privacy_and_cookie_policy), onlinePrivacyPolicy+"");
            }
        });


        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");

        privacyPolicy = prefHelper.getString("privacy_and_cookie_policy", "");
        privacyPolicyTime = prefHelper.getString("privacy_and_cookie_policy_time", "");

        onlinePrivacyPolicy = prefHelper.getString("online_privacy_and_cookie_policy", "");
        onlinePrivacyPolicyTime = prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        // Defaults to true when nothing is stored, so the checkbox starts ticked on a first run.
        privacyAgreed = prefHelper.getBoolean("agree_privacy_and_cookie_policy_time", true);

        String locale = context.getResources().getConfiguration().locale.getLanguage();

        // The language code picks which of the two policy link views is shown, e.g. "ru" or "es"
        // shows the second one and hides the first.
        if (locale.contains("ru") || (locale.contains("es"))) {
            privacyLink.setVisibility(View.GONE);
            privacyLink2.setVisibility(View.VISIBLE);
        } else {
            privacyLink.setVisibility(View.VISIBLE);
            privacyLink2.setVisibility(View.GONE);
        }

        // A changed policy time means the user has to agree to the new policy first.
        if (TextUtils.isEmpty(onlinePrivacyPolicy)) {
            // privacyNeedsAgree keeps its initial true here, but every layout branch below checks
            // privacyEnabled first, so it has no effect.
            privacyEnabled = false;
        } else if (!TextUtils.isEmpty(onlinePrivacyPolicy) && !TextUtils.equals(onlinePrivacyPolicyTime, privacyPolicyTime)) {
            privacyEnabled = true;
            privacyNeedsAgree = true;
        } else if (!TextUtils.isEmpty(onlinePrivacyPolicy) && TextUtils.equals(onlinePrivacyPolicyTime, privacyPolicyTime)) {
            privacyEnabled = true;
            privacyNeedsAgree = false;
        }

        // Setting the box fires its change listener, which writes the same value back into
        // privacyAgreed.
        privacyCheckBox.setChecked(privacyAgreed);

        // Three screens: a new policy version shows only the agree/reject page with no back
        // button; a known version shows the login grid with the checkbox; no policy shows the grid
        // without the checkbox, although privacyAgreed still gates taps.
        if (privacyEnabled && privacyNeedsAgree) {
            backButton.setVisibility(View.INVISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.VISIBLE);
        } else if (privacyEnabled && !privacyNeedsAgree) {
            backButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);
        }
    }

    private void loadPlatforms() {
        // Fills components, keyed by platform name, with the "USR" module components;
        // showPlatforms tests each item's platform against these keys.
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        if (platformAdapter != null) {
            showPlatforms(LoginWayManager.getInstance().getLoginWays());
        }
    }

    /**
     * Items whose platform has no component stay in the adapter but are disabled; a null
     * collection leaves the adapter untouched, and an empty one still triggers a refresh.
     */
    private void showPlatforms(Collection<LoginWayItem> items) {
        if (items != null) {
            for (LoginWayItem item : items) {
                String platform = item.getPlatform();
                // Guest login is provided by the WINGA component.
                if ("GUEST".equals(platform)) {
                    platform = "WINGA";
                }
                if (!components.containsKey(platform)) {
                    platformAdapter.setItemEnabled(item, false);
                }
            }
            platformAdapter.notifyDataSetChanged();
        }
    }

    Boolean privacyEnabled = false;
    boolean privacyNeedsAgree=true;
    boolean privacyAgreed=false;

    /**
     * An empty platform reports error 400 without touching the spinner. A known way is matched to
     * its component, mapping GUEST to WINGA, and logged in through a WAIUser built by the factory;
     * any lookup that yields nothing ends in CODE_API_NOT_SUPPORTED.
     */
    private void loginWithPlatform(String platform) {
        if (StringUtil.isEmpty(platform)) {
            if (callback != null) {
                callback.onError(400, "Platform is null", null, null);
            }
        } else {
            if (LoginWayManager.getInstance().hasLoginWay(platform)) {
                String componentPlatform = platform;
                if ("GUEST".equals(platform)) {
                    componentPlatform = "WINGA";
                }

                if (WASdkProperties.getInstance().isComponentSupported(componentPlatform, "USR")) {
                    WAComponent component = WASdkProperties.getInstance().getComponent(componentPlatform, "USR");
                    if (component != null) {
                        WAIUser user = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
                        if (user != null) {
                            showLoading();
                            user.login(getActivity(), false, loginCallback, loginExtra);
                            // Returning here leaves the spinner up until loginCallback hides it.
                            return;
                        }
                    }
                }

                hideLoading();
                if (callback != null) {
                    callback.onError(WACallback.CODE_API_NOT_SUPPORTED, "Login are not supported by platform: \"" + platform + "\"", null, null);
                }
            } else {
                // An unknown platform, such as a stored last platform that is no longer offered,
                // cancels the pending login and shows the dialog so the user can choose by hand.
                LoginWayManager.getInstance().cancelLogin();
                hideLoading();
                show();
            }
        }
    }

    /**
     * Dialog usually wraps the given context in a ContextThemeWrapper, so one wrapper layer is
     * unwrapped to reach the Activity. Deeper wrapping or a non-Activity context throws a
     * RuntimeException.
     */
    final Activity getActivity() {
        Context context = getContext();

        if (!(context instanceof Activity)) {
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
                if (context instanceof Activity) {
                    return (Activity) context;
                }
            }
            throw new RuntimeException("Unable to get Activity.");
        }

        return (Activity) context;
    }

    private ProgressBar progressBar;

    private void showLoading() {
        // A spinner that is still showing is reused, so nested calls from login() and
        // loginWithPlatform open only one.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // The reference is cleared so that the next showLoading creates a new spinner.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private static int getResourceId(final Context context, final String name, final String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
