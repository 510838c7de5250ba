/*
 * Looks up the NFC texts that the app supplied, by key, and falls back to a string resource.
 */
package com.veldavan.face.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class MultiLangUtils {
    /** The NFC texts of the language that the app set, by key. */
    public static final Map<String, String> NFC_LANGUAGE = new HashMap<>();

    public static String getNFCLanguageValue(Context context, String key, int defaultStringId) {
        String value = NFC_LANGUAGE.get(key);
        // A missing key and an empty text both fall back to the resource.
        return TextUtils.isEmpty(value) ? context.getString(defaultStringId) : value;
    }
}
