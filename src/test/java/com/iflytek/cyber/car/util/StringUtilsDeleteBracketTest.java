/*
 * Checks that deleteBracket removes round, full-width round, square and 【】 brackets with their
 * contents, leaves bracket-free text alone and passes null through.
 */
package com.iflytek.cyber.car.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StringUtilsDeleteBracketTest {

    @Test
    public void dropsEveryKindOfBracketWithItsContent() {
        // The space left in front of the removed bracket is trimmed off too.
        assertEquals("晴天", StringUtils.deleteBracket("晴天 (Live)"));
        assertEquals("稻香", StringUtils.deleteBracket("稻香（完整版）"));
        assertEquals("告白气球", StringUtils.deleteBracket("[MV]告白气球【高清】"));
        assertEquals("七里香", StringUtils.deleteBracket("七里香"));
        assertEquals("", StringUtils.deleteBracket("(伴奏)"));
        assertNull(StringUtils.deleteBracket(null));
    }
}
