package com.galdevan.ihp.helper;

import java.util.List;

/**
 * Small helpers the screens share.
 */
public class AppUtils {

    /** A missing list counts as empty. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
