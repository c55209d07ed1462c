/*
 * Presents a login form dialog that lists the platforms supported by the USR module, gates them
 * behind a privacy policy agreement, and runs the chosen platform's login, reporting the outcome
 * to the caller's WACallback. Construction calls init, which sets the layout and window size and
 * then runs initView (privacy state read from the wa_sdk_config preferences, plus listeners) and
 * initData (cached login types). login() either queries login types first or uses those already
 * listed. It then logs in straight to the last saved platform when caching is on, or shows the
 * form. mLoginCallback relays the platform result and, on success, saves the platform and
 * dismisses the dialog.
 */
package com.wa.sdk.wa.user.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.wa.sdk.wa.user.WALoginSession;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.adapter.AccountAdapter;
import com.wa.sdk.wa.user.model.WASdkLoginType;
import com.wa.sdk.wa.user.model.WASdkLoginTypeResult;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.widget.WebDialog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class WALoginDialog extends Dialog {

    private AccountAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    private ProgressBar mPbLoading;

    /**
     * Maps platform name to USR component; filled in initData and read by updateLoginTypeData to
     * decide which login types appear.
     */
    private final Map<String, WAComponent> mSupportedComponent = new HashMap<>();

    private WALoginSession mLoginSession;
    /**
     * Caller's callback, set by login(); while it is null, cancel and error paths reach no caller.
     */
    private WACallback<WALoginResult> mWACallback;
    private OnCancelListener mCancelListener;
    /**
     * When true, login() goes straight to the last saved platform, and a successful login saves
     * its platform.
     */
    private boolean mEnableCache = false;
    private String mExtInfo = "";
    private CheckBox checkBox;
    private ImageButton imageButton_left;
    private TextView tv_read_privacy;
    private LinearLayout ll_privacy;
    private LinearLayout ll_login;
    private TextView tv_reject;
    private TextView tv_agree;
    /**
     * Constructor of login form dialog
     *
     * @param context Context
     * @param theme   A style resource describing the theme to use for the window
     */
    public WALoginDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * @param context        Context
     * @param cancelable     Whether the dialog is cancelable or not.
     * @param cancelListener The {@link OnCancelListener} to use if the dialog is canceled.
     */
    public WALoginDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        // The theme is looked up by name at runtime; Resources.getIdentifier returns 0 when no
        // such style exists in the app package.
        super(context, getIdentifier(context, "WASdkLoginDialogTheme", "style"));
        this.setCancelable(cancelable);
        this.mCancelListener = cancelListener;
        init(context);
    }

    /**
     * Builds a dialog with the default theme for the activity and starts login on it; the form is
     * shown only if login does not go straight to a cached platform.
     */
    public static void login(Activity activity, boolean enableCache, String extInfo, WACallback<WALoginResult> wACallback) {
        WALoginDialog loginDialog = new WALoginDialog(activity);
        loginDialog.login(enableCache, extInfo, wACallback);
    }

    public WALoginDialog(Context context) {
        this(context, getIdentifier(context, "WASdkLoginDialogTheme", "style"));
    }

    /**
     * An empty adapter means initData found no cached login types, so they are queried first
     * behind a loading dialog, together with the tracking calls. Otherwise the listed types are
     * used at once. In both paths, enableCache true plus a saved last platform runs loginPlatform
     * without showing the form.
     */
    public void login(boolean enableCache, String extInfo, final WACallback<WALoginResult> callback) {
        this.mWACallback = callback;
        this.mEnableCache = enableCache;
        this.mExtInfo = extInfo;
        // Outside touches are ignored, so the back key (when cancelable) and the left button
        // remain the cancel paths, and both go through the listener set in init.
        setCanceledOnTouchOutside(false);

        if (mAdapter.isEmpty()) {
            showLoadingDialog();
            LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());
            WASdkLogin.getInstance().queryLoginType(new WACallback<WASdkLoginTypeResult>() {
                @Override
                public void onSuccess(int code, String msg, WASdkLoginTypeResult result) {
                    // Reports the number of login types on success; onCancel reports -100 and
                    // onError reports the error code.
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "" + result.getData().size());
                    updateLoginTypeData(result.getData());

                    String platform = mLoginSession.getLastLoginPlatform();
                    if (mEnableCache && !StringUtil.isEmpty(platform)) {
                        loginPlatform(platform);
                    } else {
                        cancelLoadingDialog();
                        WALoginDialog.this.show();
                    }
                }

                @Override
                public void onCancel() {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "-100");
                    cancelLoadingDialog();
                    if(callback != null) {
                        callback.onCancel();
                    }
                }

                @Override
                public void onError(int code, String msg, WASdkLoginTypeResult result, Throwable e) {
                    LoginTrack.getInstance().ghwPostLoginWay(getActivity(), "" + code);
                    cancelLoadingDialog();
                    if(callback != null) {
                        // Only code and message reach the caller; the query's result and throwable
                        // are not passed on.
                        callback.onError(code, msg, null, null);
                    }
                }
            });
        } else {
            String platform = mLoginSession.getLastLoginPlatform();
            if (mEnableCache && !StringUtil.isEmpty(platform)) {
                loginPlatform(platform);
            } else {
                this.show();
            }
        }
    }

    /**
     * Privacy policy URL and time: the local values are the ones saved when a dialog was last
     * shown, and the online values are the current ones; all four are read from wa_sdk_config in
     * initView.
     */
    String localTime;
    String localUrl;
    String onLineUrl;
    String onLineTime;
    WASharedPrefHelper mSdkConfigSPHelper;

    /**
     * Showing the dialog records the online policy URL and time as the local ones, so the next
     * dialog built finds the times equal and opens on the login grid instead of the agree/reject
     * panel.
     */
    @Override
    public void show() {
        super.show();
        mSdkConfigSPHelper.saveString("privacy_and_cookie_policy", onLineUrl);
        mSdkConfigSPHelper.saveString("privacy_and_cookie_policy_time", onLineTime);
    }

    /**
     * Order matters: initView reads the preferences and creates the adapter that initData fills,
     * and mLoginSession must exist before login() reads the last platform.
     */
    private void init(final Context context) {
        setContentView(R.layout.wa_sdk_layout_login_form);

        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        mLoginSession = new WALoginSession(context);

        initView(context);
        initData();

        // Also calls the listener passed to the three-argument constructor, if any.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mWACallback != null) {
                    mWACallback.onCancel();
                }
                if (mCancelListener != null) {
                    mCancelListener.onCancel(dialog);
                }
            }
        });
    }

    /**
     * Privacy state decided at the end of initView: isShowPrivacy is whether an online policy
     * exists, isShow1st is whether the agree/reject panel comes first, and isCheck is whether
     * platform clicks may log in.
     */
    Boolean isShowPrivacy = false;
    boolean isShow1st = true;
    boolean isCheck = false;
    private LinearLayout ll_cb;

    private void initView(final Context context) {
        ll_privacy = findViewById(R.id.ll_privacy);
        ll_login = findViewById(R.id.ll_login);
        ll_cb = findViewById(R.id.ll_cb);
        imageButton_left = findViewById(R.id.wa_sdk_ibtn_login_form_left);
        tv_reject = findViewById(R.id.wa_sdk_tv_privacy_reject);
        tv_agree = findViewById(R.id.wa_sdk_tv_privacy_agree);
        tv_read_privacy = findViewById(R.id.wa_sdk_tv_read_privacy);
        checkBox = findViewById(R.id.cb_privacy);
        ll_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the row toggles the checkbox, which fires its change listener.
                checkBox.performClick();
            }
        });



        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheck = isChecked;
                // The agreement flag is saved on every change and restored as the checkbox state
                // when the next dialog is built.
                mSdkConfigSPHelper.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
            }
        });

        // Rejecting switches to the login grid with the box unchecked, so platform clicks show a
        // toast until the user checks it.
        tv_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageButton_left.setVisibility(View.VISIBLE);
                checkBox.setChecked(false);
                ll_privacy.setVisibility(View.GONE);
                ll_login.setVisibility(View.VISIBLE);
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreeing checks the box; the change listener then sets isCheck true, so platform
                // clicks log in.
                imageButton_left.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                ll_privacy.setVisibility(View.GONE);
                ll_login.setVisibility(View.VISIBLE);
            }
        });
        tv_read_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog.setWeb(context, context.getString(R.string.privacy_and_cookie_policy), onLineUrl + "");
            }
        });

        final GridView gridView = (GridView) findViewById(R.id.wa_sdk_gv_login_form);

        mAdapter = new AccountAdapter(getContext());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WASdkLoginType item = mAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                // isCheck follows the checkbox, but initView forces it true when no online policy
                // exists and the checkbox row is hidden.
                if (isCheck) {
                    loginPlatform(item.getPlatform());
                } else {
                    Toast toast =  Toast.makeText(context, context.getString(R.string.please_agree_to_the_privacy_policy_first), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


        imageButton_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs the listener set in init, so the caller's onCancel fires.
                cancel();
            }
        });

        mPbLoading = (ProgressBar) findViewById(R.id.pb_login_form_loading);

        final PrivacyTextView tv_privacy = (PrivacyTextView) findViewById(R.id.tv_privacy);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog.setWeb(context, context.getString(R.string.privacy_and_cookie_policy), onLineUrl + "");
            }
        });
        final TextView tv_privacy1 = (TextView) findViewById(R.id.tv_privacy1);
        tv_privacy1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebDialog.setWeb(context, context.getString(R.string.privacy_and_cookie_policy), onLineUrl + "");
            }
        });
        // Preferences are read here, before the privacy state below is decided and before show()
        // writes the local values.
        mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        localUrl = mSdkConfigSPHelper.getString("privacy_and_cookie_policy", "");
        localTime = mSdkConfigSPHelper.getString("privacy_and_cookie_policy_time", "");
        onLineUrl = mSdkConfigSPHelper.getString("online_privacy_and_cookie_policy", "");
        onLineTime = mSdkConfigSPHelper.getString("online_privacy_and_cookie_policy_time", "");
        // Defaults to true when the user has never toggled the box.
        isCheck = mSdkConfigSPHelper.getBoolean("agree_privacy_and_cookie_policy_time", true);


        // Runs on each layout pass. Once the underlined link has a width, the measured width of
        // the policy title string is compared with that width, and tv_privacy1 replaces tv_privacy
        // when the text would not fit; for example, a 300 px title in a 250 px view switches to
        // tv_privacy1.
        tv_privacy.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TextPaint tp = tv_privacy.getPaint();
                        tp.setTextSize(tv_privacy.getTextSize());
                        int w1 = (int) tp.measureText(getActivity().getResources().getText(R.string.privacy_and_cookie_policy).toString());
                        int w2 = tv_privacy.getWidth();
                        // A zero width means the view has not been laid out yet, so the choice
                        // waits for a later pass.
                        if (w2 == 0) {
                            return;
                        }
                        if (w1 > w2) {
                            tv_privacy.setVisibility(View.GONE);
                            tv_privacy1.setVisibility(View.VISIBLE);
                        } else {
                            tv_privacy.setVisibility(View.VISIBLE);
                            tv_privacy1.setVisibility(View.GONE);
                        }
                    }
                });
        // Worked case: if the online time differs from the locally saved one, the agree/reject
        // panel comes first; after show() saves the online time as local, the next dialog opens on
        // the login grid with the checkbox row.
        if (TextUtils.isEmpty(onLineUrl)) {
            //无在线隐私政策链接
            isShowPrivacy = false;
        } else if (!TextUtils.isEmpty(onLineUrl) && !TextUtils.equals(onLineTime, localTime)) {
            //有在线链接，在线时间不等于本地时间
            isShowPrivacy = true;
            isShow1st = true;
        } else if (!TextUtils.isEmpty(onLineUrl) && TextUtils.equals(onLineTime, localTime)) {
            //有在线链接，在线时间等于本地时间
            isShowPrivacy = true;
            isShow1st = false;

        }
        // The saved agreement is applied before the branches below; the no-policy branch then sets
        // isCheck true without touching the box.
        checkBox.setChecked(isCheck);
        if (isShowPrivacy && isShow1st) {
            // INVISIBLE keeps the button's space in the layout while it cannot be clicked, so this
            // button cannot close the agree/reject panel.
            imageButton_left.setVisibility(View.INVISIBLE);
            ll_privacy.setVisibility(View.VISIBLE);
            ll_login.setVisibility(View.GONE);
            ll_cb.setVisibility(View.VISIBLE);
        } else if (isShowPrivacy && !isShow1st) {
            imageButton_left.setVisibility(View.VISIBLE);
            ll_privacy.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            ll_cb.setVisibility(View.VISIBLE);

        } else {
            imageButton_left.setVisibility(View.VISIBLE);
            ll_privacy.setVisibility(View.GONE);
            ll_login.setVisibility(View.VISIBLE);
            ll_cb.setVisibility(View.GONE);
            isCheck = true;
        }
    }



    /**
     * No query is made here; if the cache is empty the adapter stays empty and login() queries
     * later.
     */
    private void initData() {

        mSupportedComponent.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));

        if (mAdapter == null) {
            return;
        }

        Collection<WASdkLoginType> loginTypes = WASdkLogin.getInstance().getLoginTypeData();
        updateLoginTypeData(loginTypes);
    }

    /**
     * GUEST types are checked as WINGA; for example, a GUEST entry is listed when WINGA is a USR
     * component. Items are appended without clearing, and login() queries only when the adapter is
     * empty.
     */
    private void updateLoginTypeData(Collection<WASdkLoginType> loginTypes) {
        if (loginTypes == null) {
            return;
        }
        for (WASdkLoginType loginType : loginTypes) {
            String platform = loginType.getPlatform();

            if ("GUEST".equals(platform)) {
                platform = "WINGA";
            }

            if (mSupportedComponent.containsKey(platform)) {
                mAdapter.add(loginType, false);
            }
        }

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Unwraps one level of ContextWrapper to find the Activity, as with a ContextThemeWrapper
     * around an Activity; deeper wrapping or a non-Activity context throws RuntimeException.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }
        throw new RuntimeException("Unable to get Activity.");
    }

    private void showLoadingDialog() {
        // A new loading dialog is created only when none is showing, so repeated calls keep a
        // single one on screen.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }

    private void cancelLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
            // Clearing the reference lets the next showLoadingDialog build a fresh one.
            mLoadingDialog = null;
        }
    }

    private static int getIdentifier(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /**
     * An empty platform reports error 400 at once. An enabled platform is mapped from GUEST to
     * WINGA, looked up as a USR component and created through WAComponentFactory; if every step
     * succeeds its login runs with mLoginCallback and mExtInfo, otherwise the caller gets
     * CODE_API_NOT_SUPPORTED. A disabled platform clears the login cache and shows the form so the
     * user can pick again.
     */
    private void loginPlatform(String platform) {
        if (StringUtil.isEmpty(platform)) {
            if (mWACallback != null) {
                mWACallback.onError(400, "Platform is null", null, null);
            }
            return;
        }

        if (WASdkLogin.getInstance().isLoginPlatformOn(platform)) {
            String sdkPlatform = platform;
            if ("GUEST".equals(platform)) {
                sdkPlatform = "WINGA";
            }

            if (WASdkProperties.getInstance().isComponentSupported(sdkPlatform, "USR")) {
                WAComponent component = WASdkProperties.getInstance().getComponent(sdkPlatform, "USR");
                if (component != null) {
                    WAIUser iUser = (WAIUser) WAComponentFactory.createComponent(component.getPlaf(),
                            component.getModule());

                    if (iUser != null) {
                        showLoadingDialog();
                        // The loading dialog stays up until mLoginCallback cancels it.
                        iUser.login(getActivity(), false, mLoginCallback, mExtInfo);
                        return;
                    }
                }
            }

            cancelLoadingDialog();
            if (mWACallback != null) {
                mWACallback.onError(WACallback.CODE_API_NOT_SUPPORTED,
                        "Login are not supported by platform: \"" + platform + "\"", null, null);
            }
        } else {
            WASdkLogin.getInstance().clearLoginCache();
            cancelLoadingDialog();
            this.show();
        }
    }

    /**
     * Relays each platform login outcome to the caller first, then cancels the loading dialog.
     * Only success dismisses the form, so after cancel or error the form stays in its current
     * state.
     */
    private WACallback<WALoginResult> mLoginCallback = new WACallback<WALoginResult>() {
        @Override
        public void onSuccess(int code, String msg, WALoginResult result) {
            if (mWACallback != null) {
                mWACallback.onSuccess(code, msg, result);
            }

            if (mEnableCache) {
                // The saved platform is what login() later reads through getLastLoginPlatform for
                // a cached login.
                mLoginSession.saveLastLoginPlatform(result.getPlatform());
            }

            cancelLoadingDialog();
            dismiss();
        }

        @Override
        public void onCancel() {
            if (mWACallback != null) {
                mWACallback.onCancel();
            }
            cancelLoadingDialog();
        }

        @Override
        public void onError(int code, String msg, WALoginResult result, Throwable e) {
            if (mWACallback != null) {
                mWACallback.onError(code, msg, result, e);
            }
            cancelLoadingDialog();
        }
    };

    public void setExtInfo(String extInfo) {
    }

}
