package com.welvitix.install;

import com.license4j.ActivationStatus;
import com.license4j.ValidationStatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the licence last validated by the licence server for this program, so that the Help
 * menu can tell its state and deactivate an activated licence file.
 */
public final class License4JStorage {

    private static final Logger logger = LogManager.getLogger(License4JStorage.class);

    private static final License4JStorage m_instance = new License4JStorage();

    private LicenseData m_data;
    private com.license4j.License m_license;

    private License4JStorage() {
    }

    /** @return the single storage */
    public static License4JStorage getInstance() {
        return m_instance;
    }

    /**
     * Remembers the answer of the licence server for a source.
     *
     * @param data the licence source
     * @param license the server's answer
     */
    synchronized void store(LicenseData data, com.license4j.License license) {
        m_data = data;
        m_license = license;
    }

    /** @return the licence source last checked, or null */
    public synchronized LicenseData getLicenseData() {
        return m_data;
    }

    /**
     * @return the server's answer for the licence last checked; LICENSE_NOT_FOUND when none was
     *         checked
     */
    public synchronized ValidationStatus getValidationStatus() {
        return m_license == null ? ValidationStatus.LICENSE_NOT_FOUND : m_license.getValidationStatus();
    }

    /** @return true when the licence last checked is activated on this machine */
    public synchronized boolean isActivationCompleted() {
        return m_license != null && m_license.isActivationCompleted();
    }

    /**
     * Asks the licence server to deactivate the licence on this machine, so it can be used on
     * another one. After a completed deactivation nothing is stored any more.
     *
     * @return the server's answer
     */
    public synchronized ActivationStatus deactivateLicense() {
        if (m_license == null) {
            return ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER;
        }
        ActivationStatus status = m_license.deactivateLicense();
        logger.info("Deactivation of " + m_data + ": " + status);
        if (status == ActivationStatus.DEACTIVATION_COMPLETED) {
            m_license = null;
        }
        return status;
    }
}
