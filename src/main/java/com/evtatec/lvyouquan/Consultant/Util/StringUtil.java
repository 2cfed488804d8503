/*
 * Blank check shared across the app; e.g. "  " and "null" are blank, " a " is not.
 */
package com.evtatec.lvyouquan.Consultant.Util;

public class StringUtil {
    /**
     * True for null, empty, all-space text and the text "null" (what Gson writes for a null
     * object).
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0 || str.equals("null");
    }
}
