package com.welvitix.install;

import com.welvitix.Edition;
import com.welvitix.WELVITIXPreferences;

/**
 * Names and versions of the product: the edition prefix shown before the version, the version
 * of the running program (it differs between the editions) and the released versions that
 * features are tied to.
 */
public final class LicenseDictionary {

    /** version 3.2 */
    public static final String WELVITIX_3_2 = "3.2";
    /** version 3.5 */
    public static final String WELVITIX_3_5 = "3.5";
    /** version 3.6 */
    public static final String WELVITIX_3_6 = "3.6";
    /** version 3.8 */
    public static final String WELVITIX_3_8 = "3.8";
    /** version 3.16 */
    public static final String WELVITIX_3_16 = "3.16";

    /** version of the running program in the EU edition */
    private static final String EU_VERSION = WELVITIX_3_16;
    /** version of the running program in the JP edition */
    private static final String JP_VERSION = WELVITIX_3_8;

    private LicenseDictionary() {
    }

    /** @return the prefix shown before the version: the edition */
    public static String getEditionPrefix() {
        return getEdition().name();
    }

    /** @return the version of the running program in its edition */
    public static String getVersion() {
        return getVersion(getEdition());
    }

    /**
     * @param edition an edition
     * @return the version of the running program in that edition
     */
    public static String getVersion(Edition edition) {
        return edition == Edition.JP ? JP_VERSION : EU_VERSION;
    }

    /**
     * Compares two versions made of numbers separated by dots ("3.16" is later than "3.8").
     *
     * @param a a version
     * @param b a version
     * @return less than 0, 0 or more than 0 when a is earlier than, equal to or later than b
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parse(pa[i]) : 0;
            int nb = i < pb.length ? parse(pb[i]) : 0;
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Edition getEdition() {
        Edition edition = WELVITIXPreferences.getEdition();
        return edition == null ? Edition.EU : edition;
    }
}
