/*
 * Checks mobile numbers against one fixed pattern; e.g. "13800000000" matches, "12800000000" does
 * not.
 */
package com.evtatec.lvyouquan.Consultant.Util;

import java.util.regex.Pattern;

public class RegexPattern {
    /** 11位大陆手机号：1开头，第二位3-9 */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String mobile) {
        return mobile != null && PHONE.matcher(mobile).matches();
    }
}
