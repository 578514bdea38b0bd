package com.welvitix.install;

/**
 * The licence of the chemical spreadsheets: the workspace licence, asked for SPREADSHEET and
 * ADMET. In demo mode it is the demo licence, which grants neither.
 */
public final class SpreadsheetLicense {

    private SpreadsheetLicense() {
    }

    /**
     * @return the licence to ask for SPREADSHEET and ADMET
     * @throws RuntimeException when a licence passed the check but is no longer valid (released
     *             or expired)
     */
    public static License getInstance() {
        License license = WELVITIXLicense.getInstance();
        if (license == null) {
            throw new IllegalStateException("No license");
        }
        if (!WELVITIXLicense.isDemoMode() && !license.isValid()) {
            throw new IllegalStateException(license.getInValidLicenseErrMsg());
        }
        return license;
    }
}
