package com.welvitix.install;

import com.license4j.ValidationStatus;

import java.util.EnumMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The interface features of the engines (MD_IF, QE_IF, ...). Before a run the feature of each
 * engine of the procedure is checked out; with a floating licence server that takes a seat on
 * the server, which {@link #releaseAllLicenses()} gives back at exit.
 */
public final class PluginLicense {

    private static final Logger logger = LogManager.getLogger(PluginLicense.class);

    /** features checked out from a floating licence server */
    private static final Map<License.Feature, License> m_checkedOut = new EnumMap<License.Feature, License>(License.Feature.class);

    private PluginLicense() {
    }

    /**
     * Checks an interface feature. In demo mode, or when the workspace licence does not grant
     * the feature, it throws. With checkout and a floating licence server the feature is
     * checked out from the server (once per session).
     *
     * @param feature the feature; null when the engine needs none
     * @param checkout true to check the feature out now
     * @return the licence that grants the feature
     * @throws RuntimeException when the feature is not available; the message says why
     */
    public static License getInstance(License.Feature feature, boolean checkout) {
        if (WELVITIXLicense.isDemoMode()) {
            throw new IllegalStateException("Demo mode: " + (feature == null ? "engines are" : feature + " is")
                    + " not available.");
        }
        License main = WELVITIXLicense.getInstance();
        if (feature == null) {
            return main;
        }
        if (!main.isFeatureLicensed(feature)) {
            throw new IllegalStateException(feature + " is not included in the " + main.getLicenseData() + ".");
        }
        if (!checkout || main.getLicenseData().getType() != License.Type.LICENSE4J_SERVER) {
            return main;
        }
        synchronized (m_checkedOut) {
            License held = m_checkedOut.get(feature);
            if (held != null && held.isValid()) {
                return held;
            }
            LicenseData data = main.getLicenseData();
            com.license4j.License result = License4J.validate(data, License4J.PRODUCT_ID + "-" + feature.name());
            if (result.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
                throw new IllegalStateException(feature + ": " + License4J.describe(result.getValidationStatus(), data));
            }
            License license = new License(data, result, License4J.readDetails(result));
            if (!license.isFeatureLicensed(feature)) {
                throw new IllegalStateException(feature + " could not be checked out from the " + data + ".");
            }
            m_checkedOut.put(feature, license);
            logger.info("Checked out " + feature);
            return license;
        }
    }

    /**
     * Gives back every feature checked out from a floating licence server.
     */
    public static void releaseAllLicenses() {
        synchronized (m_checkedOut) {
            for (Map.Entry<License.Feature, License> e : m_checkedOut.entrySet()) {
                e.getValue().release();
            }
            m_checkedOut.clear();
        }
    }
}
