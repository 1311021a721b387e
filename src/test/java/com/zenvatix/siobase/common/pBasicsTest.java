/*
 * Pins down pBasics helpers the data layer leans on. These are quote doubling for SQL, one-line
 * text for scripts, the fixed-width date field and its parsing, and null-safe comparisons. It also
 * covers what device detection reports when no known hardware is present.
 */
package com.zenvatix.siobase.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/**
 * The rules the data layer rests on: SQL quoting, the text form of the date columns and the
 * null-safe comparisons used as guards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class pBasicsTest {

    @Test
    public void normalizeDoublesQuotesAndScriptValuesStayOnOneLine() {
        assertEquals("O''Neil", pBasics.Normalize("O'Neil"));
        // CRLF and a lone LF both become the two characters backslash and n. A limit of -1 leaves
        // the length unchanged.
        assertEquals("it''s\\nok\\nend", pBasics.NormalizeAndEnter("it's\r\nok\nend", -1));
        // the limit applies to the value, before the quote is doubled
        assertEquals("ab''", pBasics.NormalizeAndEnter("ab'cdef", 3));
    }

    @Test
    public void dateFieldRoundTripsSortsAndCarriesTheHourAtPosition9() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based constants. clear() beforehand zeroes the milliseconds, so
        // the round trip through the field compares equal.
        c.set(2024, Calendar.MARCH, 15, 9, 5, 7);
        Date morning = c.getTime();
        c.set(2024, Calendar.MARCH, 15, 23, 59, 59);
        Date night = c.getTime();
        c.set(2024, Calendar.NOVEMBER, 2, 0, 0, 0);
        Date later = c.getTime();

        String field = pBasics.getFieldFromDate(morning);
        // The field is year, month, day, hour, minute and second, each zero-padded: 2024, 03, 15,
        // 09, 05, 07 give 20240315090507.
        assertEquals("20240315090507", field);
        assertEquals("09", field.substring(8, 10)); // SQL substr(FechaCobro,9,2)
        assertEquals(morning, pBasics.getDateFromField(field));

        // Fixed width with the largest unit first makes plain string order match time order, here
        // across hours and across months.
        assertTrue(field.compareTo(pBasics.getFieldFromDate(night)) < 0);
        assertTrue(pBasics.getFieldFromDate(night).compareTo(pBasics.getFieldFromDate(later)) < 0);

        // Eight digits with no time part, and null, both yield null rather than a date.
        assertNull(pBasics.getDateFromField("20240315"));
        assertNull(pBasics.getDateFromField(null));
    }

    @Test
    public void nullSafeComparisons() {
        assertTrue(pBasics.isEquals((String) null, (String) null));
        assertFalse(pBasics.isEquals("A", null));
        assertFalse(pBasics.isEquals(null, "A"));
        // Unlike isEquals, isNotNullAndEquals treats two nulls as not equal.
        assertFalse(pBasics.isNotNullAndEquals(null, null));
        // 1000 lies outside Integer's cache of small boxed values, so these are distinct objects
        // and the method must compare by value.
        assertTrue(pBasics.isEquals(Integer.valueOf(1000), Integer.valueOf(1000)));
        assertFalse(pBasics.isNotNullAndEmpty(""));
        assertFalse(pBasics.isNotNullAndEmpty(null));
    }

    @Test
    public void unknownDeviceIsNotIdentifiedNorMotherboardLicensed() {
        // Under Robolectric no known internal device is detected. The motherboard and emulator
        // checks therefore both come back false.
        assertEquals(pCompliant.InternalDeviceEnum.Unknown, pCompliant.getDeviceIdentifier());
        assertFalse(pBasics.isMotherboardBased());
        assertFalse(pBasics.isEMULATOR());
    }
}
