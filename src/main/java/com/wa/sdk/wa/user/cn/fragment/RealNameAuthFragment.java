/*
 * Collects an ID card number and a name and posts them, with the login platform and token, to the
 * real-name authentication endpoint on a background task. It reports the outcome to the host
 * through setResult followed by exit. submit checks the fields, works out the platform and token,
 * then starts RealNameAuthTask. The task builds a signed, sorted parameter map and turns the HTTP
 * reply into a WAResult; onPostExecute then either opens RealNameErrorFragment or saves the status
 * in WALoginSession and returns the login data. The extra_real_name_type argument decides whether
 * a next-time button is shown and what result back navigation sends.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.user.WALoginSession;

import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RealNameAuthFragment extends BaseFragment {

    /**
     * Bound in initView; submit reads them, so it relies on onCreateView having run first.
     */
    private EditText mEtIDNo;
    private EditText mEtIdName;
    /**
     * Set by submit and cancelled in onDestroyView.
     */
    private AsyncTask mRealNameAuthTask;

    /**
     * The arguments can carry extra_real_name_type, extra_login_platform and extra_ghw_token,
     * which are read later, and they are copied into the result intents.
     */
    public static RealNameAuthFragment newInstance(Bundle args) {
        RealNameAuthFragment fragment = new RealNameAuthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_real_name_auth, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels an auth request still pending when the view is torn down.
        cancelTask(mRealNameAuthTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With no arguments, no result is set before exit.
        Bundle args = getArguments();
        if (args != null) {
            // Type 2, which is also the default here, sends RESULT_CANCELED. Any other type sends
            // result code 2 with the original arguments, the same result the next-time button
            // gives.
            int realNameType = args.getInt("extra_real_name_type", 2);
            if (2 == realNameType) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                Intent intent = new Intent();
                intent.putExtras(args);
                setResult(2, intent);
            }
        }

        exit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.iv_real_name_agreement_and_privacy_policy == id) {
            openUserAgreement();
        } else if (R.id.btn_real_name_auth_next_time == id) {
            // Skipping sends result code 2 with the arguments copied into the intent, or an empty
            // intent when there are none.
            Intent intent = new Intent();
            Bundle args = getArguments();
            if (args != null) {
                intent.putExtras(args);
            }
            setResult(2, intent);
            exit();
        } else if (R.id.btn_real_name_auth_submit_auth == id) {
            submit();
        }
    }

    private void initView(View view) {
        ImageButton ibtnBack = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);

        TextView tvTitle = view.findViewById(R.id.tv_cn_user_titlebar_title);
        tvTitle.setText(R.string.wa_sdk_real_name_auth);

        mEtIDNo = view.findViewById(R.id.et_real_name_auth_id_no);
        mEtIdName = view.findViewById(R.id.et_real_name_auth_id_name);

        TextView agreementAndPrivacyPolicy = view.findViewById(R.id.iv_real_name_agreement_and_privacy_policy);
        agreementAndPrivacyPolicy.setOnClickListener(this);
        // The agreement link is hidden when no user-agreement URL is configured online. A GONE
        // view gets no clicks, so openUserAgreement only runs with a non-empty URL.
        if (StringUtil.isEmpty(WASdkOnlineParameter.getInstance().getUserAgreementUrl())) {
            agreementAndPrivacyPolicy.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_real_name_auth_submit_auth).setOnClickListener(this);

        Bundle args = getArguments();
        // Without arguments, the next-time button and its spacer keep their layout defaults and
        // the button gets no click listener.
        if (args == null || args.isEmpty()) {
            return;
        }

        // Type 1, also the default when the key is absent, shows the next-time button and its
        // spacer and wires the click. Any other value hides both, so the user must either
        // authenticate or go back.
        int realNameType = args.getInt("extra_real_name_type", 1);
        Button btnNextTime = view.findViewById(R.id.btn_real_name_auth_next_time);
        View btnSpace = view.findViewById(R.id.view_real_name_auth_btn_space);
        if (1 == realNameType) {
            btnNextTime.setOnClickListener(this);
            btnNextTime.setVisibility(View.VISIBLE);
            btnSpace.setVisibility(View.VISIBLE);
        } else {
            btnNextTime.setVisibility(View.GONE);
            btnSpace.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the request off the main thread. Its parameters are, in order, ID card number, name,
     * platform and token, as submit passes them.
     */
    private class RealNameAuthTask extends AsyncTask<String, Integer, WAResult<String>> {

        @Override
        protected WAResult<String> doInBackground(String... params) {
            // Fewer than four parameters gives code 400 with no request sent, and onPostExecute
            // treats that as a failure.
            if (params == null || params.length < 4) {
                LogUtil.e(WASdkConstants.TAG, "RealNameAuth--Real name auth error: parameter error!");
                return new WAResult<>(400, "Parameter error");
            }

            String idCardNo = params[0];
            String idName = params[1];
            String platform = params[2];
            String token = params[3];

            // The signature is the MD5 hex of app id, app key, SDK version, client id, platform,
            // token, name and ID number, joined in this order with no separators. Reordering or
            // changing any piece gives a different hash.
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkVersion.SDK_VER)
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(platform)
                    .append(token)
                    .append(idName)
                    .append(idCardNo);
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "RealNameAuth--Get sign string failed: " + LogUtil.getStackTrace(e));
            }
            LogUtil.d(WASdkConstants.TAG, "RealNameAuth--sign:" + sign);
            // TreeMap keeps the keys sorted by name. The app key goes only into the signature and
            // never into the map.
            SortedMap<String, Object> paramsMap = new TreeMap<>();
            paramsMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
            paramsMap.put("clientId", WASdkProperties.getInstance().getClientId());
            paramsMap.put("os", WASdkProperties.getInstance().getOS());
            paramsMap.put("sdkVer", WASdkVersion.SDK_VER);
            paramsMap.put("bindType", WASdkProperties.getInstance().getLoginFlowType());
            paramsMap.put("platform", platform);
            paramsMap.put("ghwToken", token);
            paramsMap.put("realName", idName);
            paramsMap.put("idCard", idCardNo);
            paramsMap.put("osign", sign);

            WAResult<String> result = new WAResult<>();
            try {
                String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/real_name_authentication.do";
                HttpResult<String> loginResult = HttpRequest.httpPostRequest(WASdkConstants.TAG, url, paramsMap);
                String jsonString = loginResult.getResponseData();
                // On HTTP 200, the code inside the JSON body, not the HTTP status, becomes the
                // result code. Only body code 200 counts as success and carries the returned
                // ghwToken (empty if absent) as data. For example, HTTP 200 with a body code of
                // 500 gives result code 500.
                if (HttpURLConnection.HTTP_OK == loginResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    result.setCode(code);

                    if (HttpURLConnection.HTTP_OK == code) {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Get data success" : msg);
                        String ghwToken = jsonObject.optString("ghwToken", "");
                        result.setData(ghwToken);
                    } else {
                        result.setMessage(StringUtil.isEmpty(msg) ? "Http request error: " + code : msg);
                    }
                } else {
                    // Non-200 replies are parsed as JSON too. A body that is not JSON throws and
                    // lands in the catch below.
                    JSONObject errorObject = new JSONObject(jsonString);
                    int code = errorObject.optInt("code");
                    String msg = errorObject.optString("msg");
                    result.setCode(code);
                    result.setMessage(StringUtil.isEmpty(msg) ? "http request error: " + code : msg);
                }
            } catch (Exception e) {
                // Any exception, including network and parse errors, becomes code 400 with the
                // exception text as the message.
                result.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                result.setMessage(e.toString());
                LogUtil.e(WASdkConstants.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAResult<String> result) {
            super.onPostExecute(result);

            // Skips all UI work once the task has been cancelled, for example by onDestroyView.
            if (isCancelled()) {
                return;
            }

            // Any code other than 200 opens the error screen and leaves this fragment in place;
            // the result message is not shown.
            if (result == null || HttpURLConnection.HTTP_OK != result.getCode()) {
                openNewFragment(RealNameErrorFragment.newInstance(null));
                return;
            }

            // success
            WALoginSession session = new WALoginSession(getActivity());
            // Saves status 0 in the session, then returns RESULT_OK with the session's login data
            // under extra_login_result_data, added to the original arguments.
            session.saveRealNameStatus(0);

            Intent intent = new Intent();
            Bundle args = getArguments();
            if (args != null) {
                args.putParcelable("extra_login_result_data", session.getLoginData());
                intent.putExtras(args);
            }
            setResult(Activity.RESULT_OK, intent);
            exit();
        }
    }

    private void openUserAgreement() {
        // Opens the configured URL in an external viewer. A failure, such as no activity being
        // able to handle it, is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(WASdkOnlineParameter.getInstance().getUserAgreementUrl()));
        try {
            startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        }
    }

    private void submit() {
        // Checks run in order and stop at the first failure with a toast: empty ID number, an ID
        // number shorter than 18 characters (longer ones pass), then an empty name.
        String idCardNo = mEtIDNo.getText().toString().trim();
        if (StringUtil.isEmpty(idCardNo)) {
            showShortToast(R.string.wa_sdk_id_card_number_hint);
            return;
        }

        if (idCardNo.length() < 18) {
            showShortToast(R.string.wa_sdk_id_card_number_invalid);
            return;
        }

        String idName = mEtIdName.getText().toString().trim();
        if (StringUtil.isEmpty(idName)) {
            showShortToast(R.string.wa_sdk_id_card_name_hint);
            return;
        }

        Bundle args = getArguments();
        if (args == null) args = new Bundle();
        // Platform and token come from the arguments. Only when the platform is empty are both
        // taken from the saved login session, so an argument platform with an empty token is not
        // filled in from the session.
        String platform = args.getString("extra_login_platform", "");
        String token = args.getString("extra_ghw_token", "");
        if (StringUtil.isEmpty(platform)) {
            WALoginSession session = new WALoginSession(getActivity());
            platform = session.getLoginPlatform();
            token = session.getToken();
        }
        // If either value is still missing, the user is asked to log in and no request starts.
        if (StringUtil.isEmpty(token) || StringUtil.isEmpty(platform)) {
            showShortToast(R.string.wa_sdk_need_login);
            return;
        }

        mRealNameAuthTask = new RealNameAuthTask().execute(idCardNo, idName, platform, token);
    }
}
