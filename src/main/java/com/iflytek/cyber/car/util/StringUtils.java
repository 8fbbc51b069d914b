/*
 * Checks mainland-style mobile numbers and strips bracketed text.
 */
package com.iflytek.cyber.car.util;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * 11 位数字，1 开头，第二位 3-9
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 去掉括号及其中内容：()、（）、[]、【】
     */
    private static final Pattern BRACKET = Pattern.compile("\\([^)]*\\)|（[^）]*）|\\[[^\\]]*]|【[^】]*】");

    /**
     * Example: 13812345678 matches; 12812345678 fails on the second digit.
     */
    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static String deleteBracket(String text) {
        if (text == null) {
            return null;
        }
        // Example: "Song (Live)" becomes "Song".
        return BRACKET.matcher(text).replaceAll("").trim();
    }
}
