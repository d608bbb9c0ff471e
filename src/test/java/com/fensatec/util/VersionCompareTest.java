/*
 * Versions compare segment by segment as numbers, padding the shorter one with zeros.
 */
package com.fensatec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionCompareTest {
    @Test
    public void segmentsCompareAsNumbersAndTheFirstUnequalOneDecides() {
        // 10 is more than 9, so "1.10" is newer even though it sorts lower as text.
        assertEquals(1, VersionCompare.compare2("1.10", "1.9"));
        assertEquals(-1, VersionCompare.compare2("1.1.9", "1.2.0"));
        assertEquals(-1, VersionCompare.compare2("1.2.9", "2.0.0"));
    }

    @Test
    public void missingSegmentsCountAsZero() {
        assertEquals(0, VersionCompare.compare2("1.2", "1.2.0"));
        assertEquals(-1, VersionCompare.compare2("1.2", "1.2.1"));
    }
}
