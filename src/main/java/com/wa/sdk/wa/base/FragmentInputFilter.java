/*
 * An InputFilter that removes every character of the Han script from the text being entered and
 * keeps all other characters in their order.
 */
package com.wa.sdk.wa.base;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps Chinese characters out of a fragment's input field.
 */
class FragmentInputFilter implements InputFilter {

    final BaseFragment fragment;

    FragmentInputFilter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
                kept.append(c);
            }
        }
        // Returning null tells the framework to accept the source unchanged. For example, typing
        // "a中b" keeps only 2 of its 3 characters, so "ab" is returned and replaces the input.
        return kept.length() == end - start ? null : kept;
    }
}
