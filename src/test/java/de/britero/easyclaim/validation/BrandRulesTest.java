/*
 * Tests the field checks in Validation and the brand rules that BrandingManager picks from the
 * package name. IBAN, email and mileage are checked at their edges. The DEVK watcher is driven one
 * character at a time through a real EditText to show that it formats on growth but not on
 * deletion. The branding tests call BrandingManager's private per-context methods by reflection
 * with fake contexts, so each package name can be mapped without the app's own instance.
 */
package de.britero.easyclaim.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.EditText;

import de.britero.easyclaim.branding.Branding;
import de.britero.easyclaim.branding.BrandingManager;
import de.britero.easyclaim.text.DevkClaimNumberTextWatcher;

import java.lang.reflect.Method;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/**
 * Input rules of the claim screens and the brand-specific validator, text watcher and phone number
 * that BrandingManager derives from the package name.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandRulesTest {

    /**
     * The Robolectric application's package name is what selects the ALLSECUR brand below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ibanNeedsFormatAndMod97CheckDigits() {
        assertTrue(Validation.isIbanValid("DE89370400440532013000"));
        // Spaces are removed before checking, so the grouped form passes too.
        assertTrue(Validation.isIbanValid("DE89 3704 0044 0532 0130 00"));
        assertFalse("wrong check digit", Validation.isIbanValid("DE88370400440532013000"));
        // Compacts to 12 characters, which leaves 8 after the first four, below the 11 the pattern
        // needs.
        assertFalse("too short", Validation.isIbanValid("DE89 3704 0044"));
        assertFalse("bad country code", Validation.isIbanValid("D189370400440532013000"));
        // Only spaces are removed, so dashes fail the character class.
        assertFalse("bad character", Validation.isIbanValid("DE89-3704-0044-0532-0130-00"));
    }

    @Test
    public void emailNeedsLocalPartAtAndDomain() {
        assertTrue(Validation.isEmailValid("max.mustermann@example.de"));
        assertFalse(Validation.isEmailValid("max.mustermann.example.de"));
        assertFalse(Validation.isEmailValid("max.mustermann@"));
        assertFalse(Validation.isEmailValid(""));
        assertFalse(Validation.isEmailValid(null));
    }

    @Test
    public void mileageMustBeBetweenOneAndNineHundredNinetyNineThousand() {
        // Both bounds, 1 and 999999, are inclusive.
        assertTrue(Validation.isMileageValid(1));
        assertTrue(Validation.isMileageValid(999999));
        assertFalse(Validation.isMileageValid(0));
        assertFalse(Validation.isMileageValid(1000000));
        assertFalse(Validation.isMileageValid(null));
    }

    @Test
    public void devkWatcherInsertsDotsWhileTypingButNotAfterDeleting() {
        EditText field = new EditText(app);
        // prepareInput adds the watcher and an 18-character limit, which is exactly the length of
        // the fully formatted number.
        new DevkClaimNumberTextWatcher().prepareInput(field);

        // Dots go in after digits 4, 6, 8 and 13. Typing 2,0,1,5,1 already gives 2015.1, and all
        // 14 digits end as 2015.11.05.00288.7.
        assertEquals("2015.11.05.00288.7", type(field, "20151105002887"));
        // Deleting the check digit and then the dot before it leaves the dot out.
        assertEquals("2015.11.05.00288.", deleteLast(field));
        // Both deletes shrink the text, so the watcher only records it and puts no dot back.
        assertEquals("2015.11.05.00288", deleteLast(field));
        // Typing again reformats.
        assertEquals("2015.11.05.00288.7", type(field, "7"));
    }

    @Test
    public void appIdSelectsAllSecurBrand() {
        // Read at run time because the validator accepts the current and previous year and rejects
        // the next year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        BrandingManager manager = BrandingManager.getInstance(app);
        IClaimNumberValidator validator = manager.getClaimNumberValidator();

        assertEquals(Branding.ALLSECUR, manager.getBranding());
        assertTrue(validator.validateClaimNumber("AR" + year + "-12345678"));
        assertTrue(validator.validateClaimNumber("AR" + (year - 1) + "-12345678"));
        assertFalse(validator.validateClaimNumber("AS" + year + "-12345678"));
        assertFalse(validator.validateClaimNumber("AR" + (year + 1) + "-12345678"));
        assertTrue(Validation.isClaimNumberValid(app, "AR" + year + "-12345678"));
        assertFalse(Validation.isClaimNumberValid(app, "AS" + year + "-12345678"));
        assertEquals("030 55501 00001", manager.getPhoneNumberManager().getPhoneNumber("AR" + year + "-12345678"));
    }

    @Test
    public void everyPackageMapsToItsBrandComponents() throws Exception {
        String p = "de.britero.easyclaim";
        // Each row holds a package name, the brand it should map to, and the class-name prefix of
        // that brand's components. An unknown suffix falls back to BASE.
        Object[][] rows = {
                {p, Branding.BASE, "Base"}, {p + ".ww", Branding.WW, "Ww"},
                {p + ".pzu", Branding.PZU, "Pzu"}, {p + ".devk", Branding.DEVK, "Devk"},
                {p + ".vig", Branding.VIG, "Vig"}, {p + ".vkb", Branding.VKB, "Vkb"},
                {p + ".allianz", Branding.ALLIANZ, "Allianz"},
                {p + ".allsecur", Branding.ALLSECUR, "AllSecur"},
                {p + ".unknown", Branding.BASE, "Base"}};
        for (Object[] row : rows) {
            String packageName = (String) row[0];
            String prefix = (String) row[2];
            Context context = contextOf(packageName);
            // Each mapping method is called directly with the fake context, so it sees this row's
            // package name.
            assertEquals(packageName, row[1], mapping("getBranding", context));
            assertClass(packageName, prefix + "ClaimNumberValidator", mapping("getClaimNumberValidator", context));
            assertClass(packageName, prefix + "ClaimNumberTextWatcher", mapping("getClaimNumberTextWatcher", context));
            assertClass(packageName, prefix + "PhoneNumberManager", mapping("getPhoneNumberManager", context));
        }
    }

    @Test
    public void baseWwAndVigValidatorsAcceptAnyNonEmptyNumber() {
        for (IClaimNumberValidator v : new IClaimNumberValidator[]{
                new BaseClaimNumberValidator(), new WwClaimNumberValidator(), new VigClaimNumberValidator()}) {
            // Any characters pass, even spaces and symbols, as long as the text is not empty.
            assertTrue(v.validateClaimNumber("x-1 ?"));
            assertFalse(v.validateClaimNumber(""));
            // A null reaches the format check, which returns false.
            assertFalse(v.validateClaimNumber(null));
        }
    }

    private static String type(EditText field, String chars) {
        for (char c : chars.toCharArray()) {
            // Appending one character at a time fires one text change per character, as typing
            // would.
            field.append(String.valueOf(c));
        }
        return field.getText().toString();
    }

    private static String deleteLast(EditText field) {
        int length = field.getText().length();
        // Needs a non-empty field, since an empty one would give a negative start.
        field.getText().delete(length - 1, length);
        return field.getText().toString();
    }

    private static Context contextOf(final String packageName) {
        // Both wrappers have a null base. The only answers are getApplicationContext and that
        // context's getPackageName, and any other call goes to the null base.
        final Context application = new ContextWrapper(null) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        return new ContextWrapper(null) {
            @Override
            public Context getApplicationContext() {
                return application;
            }
        };
    }

    private static Object mapping(String name, Context context) throws Exception {
        // The methods are static and take a Context, so they are invoked on null after their
        // access check is lifted.
        Method method = BrandingManager.class.getDeclaredMethod(name, Context.class);
        method.setAccessible(true);
        return method.invoke(null, context);
    }

    private static void assertClass(String packageName, String simpleName, Object component) {
        assertNotNull(packageName + " " + simpleName, component);
        // Only simple names are compared, so the package of the component class is not checked.
        assertEquals(packageName, simpleName, component.getClass().getSimpleName());
    }
}
