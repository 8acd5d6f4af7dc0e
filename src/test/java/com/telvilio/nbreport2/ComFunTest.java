/*
 * Checks the static helpers in ComFun. They reshape dates between patterns, format money and
 * numbers, and parse strings to numbers leniently, giving zero for null or unparsable text. They
 * also turn null into empty text and produce an MD5 hex digest.
 */
package com.telvilio.nbreport2;

import com.telvilio.nbreport2.Common.ComFun;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class ComFunTest {

    @Test
    public void datesInTheCallersPatterns() {
        // The weekday pattern E depends on the default locale, so the locale is switched to China
        // for this one call and restored in finally, leaving later tests unaffected.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            assertEquals("周一", ComFun.DspDate("20261130", "yyyyMMdd", "E"));
        } finally {
            Locale.setDefault(old);
        }
        // With no patterns given, the result has the yyyy-MM-dd form.
        assertEquals("2026-11-30", ComFun.DspDate("20261130"));
        assertEquals("11月30日", ComFun.DspDate("20261130", "yyyyMMdd", "MM月dd日"));
        assertEquals("202611", ComFun.DspDate("20261130", "yyyyMMdd", "yyyyMM"));
        assertEquals("2026", ComFun.DspDate("20261130", "yyyyMMdd", "yyyy"));
        assertEquals("11.30", ComFun.DspDate("20261130", "yyyyMMdd", "MM.dd"));
        assertEquals("2026-11", ComFun.DspDate("202611", "yyyyMM", "yyyy-MM"));
        assertEquals("20261130", ComFun.DspDate("20261130", "yyyyMMdd", "yyyyMMdd"));
        // DspDate_2 drops the day's leading zero, so 05 shows as 5.
        assertEquals("11/5", ComFun.DspDate_2("20261105"));
    }

    @Test
    public void amountsCountsAndNumbers() {
        // Money is rounded to whole units and grouped in thousands, so 1234567.8 becomes
        // 1,234,568.
        assertEquals("1,234,568", ComFun.DspMoney("1234567.8"));
        assertEquals("7", ComFun.DspNumber("07"));
        assertEquals("12", ComFun.DspNumber("12.0"));
        // A decimal string still parses to an int, so 12.0 gives 12, while null and abc give 0.
        assertEquals(12, ComFun.StringToInt("12.0"));
        assertEquals(0, ComFun.StringToInt(null));
        assertEquals(0, ComFun.StringToInt("abc"));
        assertEquals(3.5, ComFun.StringToDouble("3.5"), 0);
        assertEquals(0, ComFun.StringToDouble(null), 0);
    }

    @Test
    public void textAndDigest() {
        assertEquals("", ComFun.ObjectToString(null));
        // With true, the digest of abc comes back as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ComFun.Md5("abc", true));
    }
}
