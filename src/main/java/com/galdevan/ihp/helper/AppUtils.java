package com.galdevan.ihp.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Small list helpers the screens share.
 */
public class AppUtils {

    /** The items with the separator between them ("" for none). */
    public static String strJoin(List<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /** True for a null or empty list. */
    public static boolean isEmpty(ArrayList<?> list) {
        return list == null || list.isEmpty();
    }
}
