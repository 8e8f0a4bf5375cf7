/*
 * Instrumentation tests for the PZU claim number validator. Its numbers are PL, then a date as
 * YYYYMMDD, then five digits, fifteen characters in all; PL2015021100872 splits into PL, 20150211
 * and 00872. The format test checks only this shape. The full validation test also rejects
 * well-shaped numbers with impossible dates. isLeapYear is tested separately, and a February 29
 * number in a leap year is among the valid full numbers.
 */
package de.britero.easyclaim.test;

import android.test.InstrumentationTestCase;

import de.britero.easyclaim.validation.PzuClaimNumberValidator;

public class PzuClaimNumberValidatorTest extends InstrumentationTestCase {

    public void testValidateClaimNumber() throws Exception {

        // PL2012022912345 carries February 29 of 2012, a leap year; the format-only list below
        // does not include it.
        String[] validNumbers = new String[]{"PL2015021100872",
                "PL2015012802495","PL2015021100847", "PL2015021100927",
                "PL2015013100394","PL2014121702549","PL2015021001438",
                "PL2015021002947","PL2015021002646","PL2015021002668",
                "PL2012022912345"};

        for (String n : validNumbers) {
            assertTrue(n+" is not valid.", new PzuClaimNumberValidator().validateClaimNumber(n));
        }

        // The later entries have the right shape but impossible dates: year 0999, month 13, day
        // 34, all zeros, and February 30 and 31 of 2015, which is not a leap year.
        String[] invalidNumbers = new String[]{"2015021100872",
                "PL201501276802495","PL2015100847", "PL201502FD1100927",
                "PL2015013100394DSF","PLL2014121702549","PPL20150210038",
                "P20152021002947", "L2015021002646", "PL201502100266",
                "PL0999021112345","PL2015131312345","PL2015113412345",
                "PL0000000000000","PL2015023012345","PL2015023112345"};

        for (String n : invalidNumbers) {
            assertFalse(n + " is valid.", new PzuClaimNumberValidator().validateClaimNumber(n));
        }

    }

    public void testIsLeapYear() {

        // The list follows the Gregorian rule of every fourth year. It leaves out 1800, 1900 and
        // 2100, which are divisible by 100 but not by 400, and keeps 2000, which is divisible by
        // 400.
        int[] leapYears = new int[]{1804, 1808, 1812, 1816, 1820, 1824, 1828,
                1832, 1836, 1840, 1844, 1848, 1852, 1856, 1860, 1864, 1868, 1872,
                1876, 1880, 1884, 1888, 1892, 1896, 1904, 1908, 1912, 1916, 1920,
                1924, 1928, 1932, 1936, 1940, 1944, 1948, 1952, 1956, 1960, 1964,
                1968, 1972, 1976, 1980, 1984, 1988, 1992, 1996, 2000, 2004, 2008,
                2012, 2016, 2020, 2024, 2028, 2032, 2036, 2040, 2044, 2048, 2052,
                2056, 2060, 2064, 2068, 2072, 2076, 2080, 2084, 2088, 2092, 2096,
                2104};

        for (int ly : leapYears) {
            assertTrue(ly + " is not a leap year.", new PzuClaimNumberValidator().isLeapYear(ly));
        }

        // 1700 and 1900 fail the century rule; the others are not divisible by 4, for example 2014
        // mod 4 = 2.
        int[] noLeapYears = new int[]{1700, 1813, 1900, 1950, 2001, 2002, 2003,
                2010, 2014};

        for (int nly : noLeapYears) {
            assertFalse(nly + " is a leap year.", new PzuClaimNumberValidator().isLeapYear(nly));
        }
    }

    public void testValidateClaimNumberFormat() throws Exception {
        String[] validNumbers = new String[]{"PL2015021100872",
                "PL2015012802495","PL2015021100847", "PL2015021100927",
                "PL2015013100394","PL2014121702549","PL2015021001438",
                "PL2015021002947","PL2015021002646","PL2015021002668"};

        for (String n : validNumbers) {
            assertTrue(n+" has not a valid format.",new PzuClaimNumberValidator().validateClaimNumberFormat(n));
        }

        // These are rejected for shape alone: a missing, wrong or doubled prefix, wrong digit
        // counts, or letters inside or after the digits.
        String[] invalidNumbers = new String[]{"2015021100872",
                "PL201501276802495","PL2015100847", "PL201502FD1100927",
                "PL2015013100394DSF","PLL2014121702549","PPL20150210038",
                "P20152021002947", "L2015021002646", "PL201502100266"};

        for (String n : invalidNumbers) {
            assertFalse(n + " has a valid format.", new PzuClaimNumberValidator().validateClaimNumberFormat(n));
        }
    }
}
