/*
 * Adds phone-number and password checks for subclasses. verifyMobile shows its own toast and
 * returns a boolean. verifyPwd shows nothing and returns a reason code for the caller to handle.
 */
package com.wa.sdk.wa.user.cn.fragment;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CNBaseFragment extends BaseFragment {

    protected boolean verifyMobile(String mobile) {
        if (StringUtil.isEmpty(mobile)) {
            showShortToast(R.string.wa_sdk_mobile_is_empty);
            return false;
        }
        // matches() needs the whole string to be "1" followed by exactly ten digits. For example,
        // 12345678901 passes and 1234567890 fails.
        if (mobile.length() < 11 || !mobile.matches("1\\d{10}")) {
            showShortToast(R.string.wa_sdk_please_enter_right_phone);
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when valid, otherwise the first rule that fails: 1 empty, 2 under 6 characters, 3
     * over 16, 4 no digit, 5 no ASCII letter. For example, "abcdef" gives 4 and "abc123" gives 0.
     */
    protected int verifyPwd(String strPwd) {
        if (StringUtil.isEmpty(strPwd)) {
            return 1;
        }
        if (strPwd.length() < 6) {
            return 2;
        } else if (strPwd.length() > 16) {
            return 3;
        }
        Pattern p = Pattern.compile("\\d");
        Matcher m = p.matcher(strPwd);
        if (!m.find()) {
            return 4;
        }
        p = Pattern.compile("[a-zA-Z]");
        m = p.matcher(strPwd);
        if (!m.find()) {
            return 5;
        }
        return 0;
    }

}
