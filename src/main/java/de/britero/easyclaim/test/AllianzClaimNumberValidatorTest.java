package de.britero.easyclaim.test;

import android.test.InstrumentationTestCase;

import de.britero.easyclaim.validation.AllianzClaimNumberValidator;

/**
 * Claim numbers look like AS2015-12345678: "AS", a four-digit year, a hyphen and exactly eight
 * digits.
 */
public class AllianzClaimNumberValidatorTest extends InstrumentationTestCase {

    public void testValidateClaimNumber() throws Exception {

        String[] validNumbers = new String[]{"AS2015-12345678",
                "AS2015-98765432","AS2014-52947256", "AS2014-83777372"};

        for (String n : validNumbers) {
            assertTrue(n + " is not valid", new AllianzClaimNumberValidator().validateClaimNumber(n));
        }

        // Full validation is stricter on the year than the format check. 2005 and 2016 fail here,
        // while the format test accepts 2000 and 2063.
        String[] invalidNumbers = new String[]{"AS2005-12345678",
                "AS2016-98765432","AS2014-529472546", "AS2014-8377732",
                "AA2015-12345678","2015-12345678",
                "AS201512345678","AASS2015-12345678",
                "AS2015-1234F5678","AS2015-1234567888898",
                "AS201-1234567888898"};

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
