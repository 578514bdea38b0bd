package com.welvitix.install;

import com.license4j.ValidationStatus;
import com.welvitix.Edition;
import com.welvitix.WELVITIXPreferences;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The licence of the workspace. The initial check at start ({@link #getInitialInstance}) asks the
 * licence server about the licence source and requires the asked feature; any refusal throws a
 * RuntimeException whose message is the reason shown with demo mode. Without a licence that
 * passed the check the program is in demo mode: {@link #isDemoMode()} is true and no feature is
 * licensed, whatever else is set.
 */
public final class WELVITIXLicense {

    private static final Logger logger = LogManager.getLogger(WELVITIXLicense.class);

    /** the licence that passed the initial check, null when none did */
    private static License m_instance = null;
    /** the licence of demo mode: it grants nothing */
    private static final License DEMO_LICENSE = new License(new LicenseData(License.Type.NO_LICENSE), null, null);

    private static LicenseData m_licenseData = null;
    private static boolean m_demoMode = false;
    private static String m_demoModeMessage = null;

    private WELVITIXLicense() {
    }

    /**
     * The initial licence check: asks the licence server about the source and requires the
     * feature. The source is kept (also when the check fails) so that the demo notice can tell
     * why the program runs in demo mode.
     *
     * @param data the licence source
     * @param feature the feature the program needs (WORKSPACE, or PYTHON for scripts)
     * @return the validated licence
     * @throws RuntimeException when the source gives no valid licence with the feature; the
     *             message says why
     */
    public static License getInitialInstance(LicenseData data, License.Feature feature) {
        synchronized (WELVITIXLicense.class) {
            m_licenseData = data;
            m_instance = null;
        }
        if (data == null || data.getType() == License.Type.NO_LICENSE) {
            throw new IllegalStateException("No license was given.");
        }
        com.license4j.License result = License4J.validate(data, License4J.PRODUCT_ID);
        License4JStorage.getInstance().store(data, result);
        if (result.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
            throw new IllegalStateException(License4J.describe(result.getValidationStatus(), data));
        }
        if (!License4J.isAccepted(result, data)) {
            throw new IllegalStateException("The " + data + " is not activated on this computer ("
                    + result.getActivationStatus() + ").");
        }
        License license = new License(data, result, License4J.readDetails(result));
        if (!license.isValid()) {
            throw new IllegalStateException(license.getInValidLicenseErrMsg());
        }
        if (feature != null && !license.isFeatureLicensed(feature)) {
            throw new IllegalStateException("The " + data + " does not include " + feature + ".");
        }
        synchronized (WELVITIXLicense.class) {
            m_instance = license;
            m_demoMode = false;
            m_demoModeMessage = null;
        }
        logger.info("License accepted: " + license);
        return license;
    }

    /**
     * @return the licence that passed the initial check; in demo mode the demo licence, which
     *         grants no feature
     */
    public static synchronized License getInstance() {
        return isDemoMode() ? DEMO_LICENSE : m_instance;
    }

    /**
     * @return true unless a licence passed the initial check and demo mode was not set since
     */
    public static synchronized boolean isDemoMode() {
        return m_demoMode || m_instance == null || !m_instance.isValid();
    }

    /**
     * Switches demo mode. Switching it on drops the licence; switching it off does not make a
     * licence: without a licence that passed the check the program stays in demo mode.
     *
     * @param demoMode true for demo mode
     * @param message why (shown with the demo notice), or null for the plain notice
     */
    public static synchronized void setDemoMode(boolean demoMode, String message) {
        m_demoMode = demoMode;
        m_demoModeMessage = demoMode ? message : null;
        if (demoMode && m_instance != null) {
            m_instance.release();
            m_instance = null;
        }
        logger.info("Demo mode " + (isDemoMode() ? "on" : "off") + (message != null ? ": " + message : ""));
    }

    /** @return why the program runs in demo mode, or null */
    public static synchronized String getDemoModeMessage() {
        return m_demoModeMessage;
    }

    /** @return the licence source given at start, or null */
    public static synchronized LicenseData getLicenseData() {
        return m_licenseData;
    }

    /** @param data the licence source given at start */
    public static synchronized void setLicenseData(LicenseData data) {
        m_licenseData = data;
    }

    /**
     * @param feature a feature
     * @return true when the program is not in demo mode and its licence grants the feature
     */
    public static synchronized boolean isFeatureLicensed(License.Feature feature) {
        return !isDemoMode() && m_instance.isFeatureLicensed(feature);
    }

    /**
     * Tells whether the running program is of an edition and at least of a version, which
     * features tied to that release need. The licence carries no version limit of its own.
     *
     * @param version a version, one of the LicenseDictionary constants
     * @param edition the edition the version belongs to
     * @return true when the program is of that edition and not older than the version
     */
    public static boolean isVersionLicensed(String version, Edition edition) {
        Edition current = WELVITIXPreferences.getEdition();
        if (current == null) {
            current = Edition.EU;
        }
        return current == edition && version != null
                && LicenseDictionary.compareVersions(LicenseDictionary.getVersion(current), version) >= 0;
    }
}
