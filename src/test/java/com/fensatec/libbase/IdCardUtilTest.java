/*
 * Checks the id validator on both id lengths. Eighteen-character ids need a correct check
 * character and a real date. Fifteen-digit ids need a real date and digits only.
 */
package com.fensatec.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class IdCardUtilTest {
    @Test
    public void eighteenCharacterIdsNeedTheMod112CheckCharacterAndARealDate() {
        assertTrue(IdCardUtil.isValidCard("110105199003071239"));
        assertTrue(IdCardUtil.isValidCard("11010519491231002X"));
        // 2000-02-29 is a real date because 2000 is a leap year, while 1990-02-30 two lines below
        // is not.
        assertTrue(IdCardUtil.isValidCard("110105200002290013"));
        assertFalse(IdCardUtil.isValidCard("110105199003071238"));
        assertFalse(IdCardUtil.isValidCard("11010519900230001X"));
        assertFalse(IdCardUtil.isValidCard("1101051990A3071239"));
    }

    @Test
    public void fifteenDigitIdsNeedARealDate() {
        assertTrue(IdCardUtil.isValidCard("110105900307123"));
        // The date part 901307 has month 13, so it is refused.
        assertFalse(IdCardUtil.isValidCard("110105901307123"));
        assertFalse(IdCardUtil.isValidCard("11010590030712X"));
    }
}
