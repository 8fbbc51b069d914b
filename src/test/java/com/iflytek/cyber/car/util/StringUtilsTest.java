/*
 * Checks isMobile's length, prefix and digit rules, and deleteBracket on one string mixing every
 * bracket kind.
 */
package com.iflytek.cyber.car.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StringUtilsTest {

    @Test
    public void isMobileNeedsElevenDigitsWithMobilePrefix() {
        assertTrue(StringUtils.isMobile("13800138000"));
        assertTrue(StringUtils.isMobile("19912345678"));
        // A second digit of 2 or a first digit other than 1 is rejected.
        assertFalse(StringUtils.isMobile("12800138000"));
        assertFalse(StringUtils.isMobile("23800138000"));
        // Ten or twelve digits, or a letter, fail.
        assertFalse(StringUtils.isMobile("1380013800"));
        assertFalse(StringUtils.isMobile("138001380001"));
        assertFalse(StringUtils.isMobile("1380013800a"));
        assertFalse(StringUtils.isMobile(""));
        assertFalse(StringUtils.isMobile(null));
    }

    @Test
    public void deleteBracketDropsEveryBracketKind() {
        // The space between the words survives, while the outer spaces are trimmed.
        assertEquals("晴天 歌", StringUtils.deleteBracket(" 晴天 (Live)歌[伴奏]（现场版）【高清】 "));
    }
}
