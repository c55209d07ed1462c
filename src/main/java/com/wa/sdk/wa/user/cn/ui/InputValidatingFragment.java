/*
 * Shared input checks for the phone screens: a phone-number test that shows its own error toast,
 * and a password rule check that returns a code for the caller to act on.
 */
package com.wa.sdk.wa.user.cn.ui;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

import java.util.regex.Pattern;

public class InputValidatingFragment extends BaseFragment {
    /**
     * Accepts exactly 11 digits starting with 1, such as 1 followed by ten digits. Empty input
     * gets its own toast before the format check.
     */
    protected boolean isValidPhone(String phone) {
        if (StringUtil.isEmpty(phone)) {
            showToast(R.string.wa_sdk_mobile_is_empty);
            return false;
        }
        if (phone.length() < 11 || !phone.matches("1\\d{10}")) {
            showToast(R.string.wa_sdk_please_enter_right_phone);
            return false;
        }
        return true;
    }

    /**
     * 检查密码强度
     * @param password 密码
     * @return  0 - 正确
     *          1 - 为空
     *          2 - 密码短
     *          3 - 密码长
     *          4 - 需有数字
     *          5 - 需有字母
     */
    protected int checkPasswordStrength(String password) {
        // Checks run in order and the first failure wins: "abc" gives 2, "abcdefg" gives 4,
        // "1234567" gives 5 and "abc12345" gives 0. Length counts chars, so 6 to 16 are allowed.
        int res = 0;
        if (StringUtil.isEmpty(password)) {
            res = 1;
        } else if (password.length() < 6) {
            res = 2;
        } else if (password.length() > 16) {
            res = 3;
        } else if (!Pattern.compile("\\d").matcher(password).find()) {
            res = 4;
        } else if (!Pattern.compile("[a-zA-Z]").matcher(password).find()) {
            res = 5;
        }

        return res;
    }
}
