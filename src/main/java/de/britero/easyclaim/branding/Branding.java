/*
 * Lists every brand the app can run as; BASE is the fallback brand.
 */
package de.britero.easyclaim.branding;

public enum Branding {
    BASE,

    WW,
    PZU,
    DEVK,
    VIG,
    VKB,
    ALLIANZ,
    ALLSECUR
}
