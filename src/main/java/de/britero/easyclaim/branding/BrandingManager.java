/*
 * Picks the brand-specific claim-number validator, claim-number text watcher and phone-number
 * manager by comparing the application's package name with fixed package strings. getInstance
 * builds a single shared instance on its first call and passes in objects made by the private
 * factory methods. Each factory works out the branding again from the same context and switches on
 * it. Later calls to getInstance ignore their context and return the same instance, so the chosen
 * objects stay fixed for the life of the process.
 */
package de.britero.easyclaim.branding;

import android.content.Context;

import de.britero.easyclaim.text.AllSecurClaimNumberTextWatcher;
import de.britero.easyclaim.text.AllianzClaimNumberTextWatcher;
import de.britero.easyclaim.text.BaseClaimNumberTextWatcher;
import de.britero.easyclaim.text.ClaimNumberTextWatcher;
import de.britero.easyclaim.text.DevkClaimNumberTextWatcher;
import de.britero.easyclaim.text.PzuClaimNumberTextWatcher;
import de.britero.easyclaim.text.VigClaimNumberTextWatcher;
import de.britero.easyclaim.text.VkbClaimNumberTextWatcher;
import de.britero.easyclaim.text.WwClaimNumberTextWatcher;
import de.britero.easyclaim.validation.AllSecurClaimNumberValidator;
import de.britero.easyclaim.validation.AllianzClaimNumberValidator;
import de.britero.easyclaim.validation.BaseClaimNumberValidator;
import de.britero.easyclaim.validation.DevkClaimNumberValidator;
import de.britero.easyclaim.validation.IClaimNumberValidator;
import de.britero.easyclaim.validation.PzuClaimNumberValidator;
import de.britero.easyclaim.validation.VigClaimNumberValidator;
import de.britero.easyclaim.validation.VkbClaimNumberValidator;
import de.britero.easyclaim.validation.WwClaimNumberValidator;

public class BrandingManager {
    private static final String PACKAGE_BASE = "de.britero.easyclaim";

    /**
     * Each of these names is compared exactly with the application's package name; a package name
     * matching none of them gives BASE.
     */
    private static final String PACKAGE_WW = "de.britero.easyclaim.ww";
    private static final String PACKAGE_PZU = "de.britero.easyclaim.pzu";
    private static final String PACKAGE_DEVK = "de.britero.easyclaim.devk";
    private static final String PACKAGE_VIG = "de.britero.easyclaim.vig";
    private static final String PACKAGE_VKB = "de.britero.easyclaim.vkb";
    private static final String PACKAGE_ALLIANZ = "de.britero.easyclaim.allianz";
    private static final String PACKAGE_ALLSECUR = "de.britero.easyclaim.allsecur";

    /**
     * Set by the first getInstance call and never replaced or cleared afterwards.
     */
    private static BrandingManager instance = null;

    /**
     * Branding of current app.
     */
    private Branding branding = null;

    /**
     * The {@link de.britero.easyclaim.validation.IClaimNumberValidator} of the current branding.
     */
    private IClaimNumberValidator claimNumberValidator = null;
    /**
     * Built by getClaimNumberTextWatcher for the detected branding and handed out unchanged, so
     * every caller shares this one watcher object.
     */
    private ClaimNumberTextWatcher claimNumberTextWatcher = null;
    private IPhoneNumberManager phoneNumberManager = null;

    /**
     * Current claim number.
     */
    private String claimNumber = null;

    /**
     * Creates a {@link de.britero.easyclaim.branding.BrandingManager} and initializes its properties.
     * The constructor is private so that nobody from outside can access it.
     *
     * @param branding The branding.
     */
    private BrandingManager(Branding branding, IClaimNumberValidator claimNumberValidator, ClaimNumberTextWatcher claimNumberTextWatcher, IPhoneNumberManager phoneNumberManager) {
        // All four values come from the static factories, which read the same package name, so the
        // validator, watcher and phone manager always belong to the stored branding.
        this.branding = branding;

        this.claimNumberValidator = claimNumberValidator;
        this.claimNumberTextWatcher = claimNumberTextWatcher;
        this.phoneNumberManager = phoneNumberManager;
    }

    /**
     * Only the first call reads the context; the check on instance means later contexts are never
     * consulted. For example, if the package name is "de.britero.easyclaim.vkb", the instance
     * holds VKB, a VkbClaimNumberValidator, a VkbClaimNumberTextWatcher and a
     * VkbPhoneNumberManager.
     */
    public static BrandingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrandingManager(
                    BrandingManager.getBranding(context),
                    BrandingManager.getClaimNumberValidator(context),
                    BrandingManager.getClaimNumberTextWatcher(context),
                    BrandingManager.getPhoneNumberManager(context)
            );
        }

        return instance;
    }

    public Branding getBranding() {
        return branding;
    }

    public IClaimNumberValidator getClaimNumberValidator() {
        return claimNumberValidator;
    }

    public ClaimNumberTextWatcher getClaimNumberTextWatcher() {
        return claimNumberTextWatcher;
    }

    public IPhoneNumberManager getPhoneNumberManager() {
        return phoneNumberManager;
    }

    /**
     * Overwrites any earlier value; a null argument is stored as it is.
     */
    public void registerClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    //------------------------------------------------------------------------------------------------------------------

    private static Branding getBranding(Context context) {
        // Reading the name through the application context gives the same result for any Activity
        // or Fragment context of this app.
        String packageName = context.getApplicationContext().getPackageName();

        // BASE stays selected when no comparison matches; for example, a package named
        // "de.britero.easyclaim.demo" yields BASE.
        Branding branding = Branding.BASE;
        if (packageName.equals(PACKAGE_WW)) {
            branding = Branding.WW;
        } else if (packageName.equals(PACKAGE_PZU)) {
            branding = Branding.PZU;
        } else if (packageName.equals(PACKAGE_DEVK)) {
            branding = Branding.DEVK;
        } else if (packageName.equals(PACKAGE_VIG)) {
            branding = Branding.VIG;
        } else if (packageName.equals(PACKAGE_VKB)) {
            branding = Branding.VKB;
        } else if (packageName.equals(PACKAGE_ALLIANZ)) {
            branding = Branding.ALLIANZ;
        } else if (packageName.equals(PACKAGE_ALLSECUR)) {
            branding = Branding.ALLSECUR;
        }

        return branding;
    }

    private static IClaimNumberValidator getClaimNumberValidator(Context context) {
        // The switch covers all eight Branding constants, and getBranding never returns null, so a
        // validator is always assigned and the initial null is never returned.
        IClaimNumberValidator validator = null;

        switch (BrandingManager.getBranding(context)) {
            case BASE:
                validator = new BaseClaimNumberValidator();
                break;
            case WW:
                validator = new WwClaimNumberValidator();
                break;
            case PZU:
                validator = new PzuClaimNumberValidator();
                break;
            case DEVK:
                validator = new DevkClaimNumberValidator();
                break;
            case VIG:
                validator = new VigClaimNumberValidator();
                break;
            case VKB:
                validator = new VkbClaimNumberValidator();
                break;
            case ALLIANZ:
                validator = new AllianzClaimNumberValidator();
                break;
            case ALLSECUR:
                validator = new AllSecurClaimNumberValidator();
                break;
        }

        return validator;
    }

    private static ClaimNumberTextWatcher getClaimNumberTextWatcher(Context context) {
        // Same mapping as the validator factory: each of the eight brands gets its own watcher, so
        // the result is never null.
        ClaimNumberTextWatcher textWatcher = null;

        switch (BrandingManager.getBranding(context)) {
            case BASE:
                textWatcher = new BaseClaimNumberTextWatcher();
                break;
            case WW:
                textWatcher = new WwClaimNumberTextWatcher();
                break;
            case PZU:
                textWatcher = new PzuClaimNumberTextWatcher();
                break;
            case DEVK:
                textWatcher = new DevkClaimNumberTextWatcher();
                break;
            case VIG:
                textWatcher = new VigClaimNumberTextWatcher();
                break;
            case VKB:
                textWatcher = new VkbClaimNumberTextWatcher();
                break;
            case ALLIANZ:
                textWatcher = new AllianzClaimNumberTextWatcher();
                break;
            case ALLSECUR:
                textWatcher = new AllSecurClaimNumberTextWatcher();
                break;
        }

        return textWatcher;
    }

    private static IPhoneNumberManager getPhoneNumberManager(Context context) {
        // Each of the eight brands maps to its own phone-number manager; BASE uses
        // BasePhoneNumberManager.
        IPhoneNumberManager phoneNumberManager = null;

        switch (BrandingManager.getBranding(context)) {
            case BASE:
                phoneNumberManager = new BasePhoneNumberManager();
                break;
            case WW:
                phoneNumberManager = new WwPhoneNumberManager();
                break;
            case PZU:
                phoneNumberManager = new PzuPhoneNumberManager();
                break;
            case DEVK:
                phoneNumberManager = new DevkPhoneNumberManager();
                break;
            case VIG:
                phoneNumberManager = new VigPhoneNumberManager();
                break;
            case VKB:
                phoneNumberManager = new VkbPhoneNumberManager();
                break;
            case ALLIANZ:
                phoneNumberManager = new AllianzPhoneNumberManager();
                break;
            case ALLSECUR:
                phoneNumberManager = new AllSecurPhoneNumberManager();
                break;
        }

        return phoneNumberManager;
    }
}
