/*
 * Instrumentation tests for the Allianz claim number validator, covering its two checks. A claim
 * number is AS, a four-digit year, a hyphen and eight digits, as in AS2015-12345678.
 * validateClaimNumberFormat is tested on shape alone with fixed strings. validateClaimNumber is
 * tested with years computed from the clock, so its expectations move with the current year.
 */
package de.britero.easyclaim.test;

import android.test.InstrumentationTestCase;

import de.britero.easyclaim.validation.AllianzClaimNumberValidator;

import java.util.Calendar;

public class AllianzClaimNumberValidatorTest extends InstrumentationTestCase {

    public void testValidateClaimNumber() throws Exception {

        // The validator accepts the current and the previous year only.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String current = "AS" + year;
        String previous = "AS" + (year - 1);

        String[] validNumbers = new String[]{current + "-12345678",
                current + "-98765432", previous + "-52947256", previous + "-83777372"};

        for (String n : validNumbers) {
            assertTrue(n + " is not valid", new AllianzClaimNumberValidator().validateClaimNumber(n));
        }

        // Full validation is stricter on the year than the format check. Ten years back and next
        // year fail here, while the format test accepts 2000 and 2063.
        String[] invalidNumbers = new String[]{"AS" + (year - 10) + "-12345678",
                "AS" + (year + 1) + "-98765432", previous + "-529472546", previous + "-8377732",
                "AA" + year + "-12345678", year + "-12345678",
                current + "12345678", "AASS" + year + "-12345678",
                current + "-1234F5678", current + "-1234567888898",
                "AS201-1234567888898"};

        // Each invalid entry breaks one rule: a year out of range, nine or seven digits, a wrong,
        // missing or doubled prefix, no hyphen, a letter among the digits, too many digits, or a
        // three-digit year.
        for (String n : invalidNumbers) {
            assertFalse(n + " is valid", new AllianzClaimNumberValidator().validateClaimNumber(n));
        }

    }

    public void testValidateClaimNumberFormat() throws Exception {

        String[] validNumbers = new String[]{"AS2015-12345678",
                "AS2063-98765432","AS2014-52947256", "AS2000-83777372"};

        for (String n : validNumbers) {
            assertTrue(n + "s format is not valid", new AllianzClaimNumberValidator().validateClaimNumberFormat(n));
        }

        // Each rejected string breaks the shape: a wrong prefix, digits only, no hyphen, letters
        // after the hyphen, a three-digit year, or a one-letter prefix with nine digits.
        String[] invalidNumbers = new String[]{"HSD58-63313409",
                "99999999930000000",
                "1111111113323","222222222",
                "AS201512345678",
                "AS2063-afg",
                "AS201-52947256", "A2000-837777372"};

        for (String n : invalidNumbers) {
            assertFalse(n + "s format is valid", new AllianzClaimNumberValidator().validateClaimNumberFormat(n));
        }
    }
}
