/*
 * Exposes one permission name as a string constant for code that needs it.
 */
package de.britero.easyclaim;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="de.britero.easyclaim.allsecur.permission.C2D_MESSAGE";
    }
}
