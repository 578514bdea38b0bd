package com.welvitix.install;

import com.license4j.ValidationStatus;

import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A licence validated by the licence server: who it is registered to, until when it runs, and
 * which features (the workspace, scripting, the spreadsheet, each engine interface) it grants.
 * Instances come only from the licence check ({@link WELVITIXLicense}, {@link PluginLicense},
 * {@link SpreadsheetLicense}); a licence that the server did not validate grants no feature.
 */
public class License {

    private static final Logger logger = LogManager.getLogger(License.class);

    /** what {@link #getType()} gives for a licence with an end date */
    public static final String TIME_BOMB = "Time bomb";
    /** what {@link #getType()} gives for a licence without an end date */
    public static final String PERMANENT = "Permanent";
    /** what {@link #getType()} gives without a licence (demo mode) */
    public static final String DEMO = "Demo";

    /**
     * Where the licence comes from.
     */
    public enum Type {
        /** a licence file (*.l4j) */
        LICENSE4J_FILE,
        /** an online key activated on the licence server */
        LICENSE4J_ONLINE_KEY,
        /** a floating licence server */
        LICENSE4J_SERVER,
        /** no licence: demo mode */
        NO_LICENSE
    }

    /**
     * The features a licence may grant: the workspace, scripting, the spreadsheets and the
     * interface (I/F) of each engine.
     */
    public enum Feature {
        /** the workspace itself */
        WORKSPACE,
        /** Python scripting and the scripting API */
        PYTHON,
        /** chemical spreadsheets and their evaluation */
        SPREADSHEET,
        /** ADMET spreadsheets */
        ADMET,
        /** ADF and ADF BAND */
        ADF_IF,
        /** AmberTools */
        AMBERTOOLS_IF,
        /** AutoDock */
        AUTODOCK_IF,
        /** CONFLEX */
        CONFLEX_IF,
        /** CONFLEX 6 */
        CONFLEX6_IF,
        /** CONF-S */
        CONFS_IF,
        /** DeePMD */
        DEEPMD_IF,
        /** DGauss */
        DGAUSS_IF,
        /** Dynamics */
        DYNAMICS_IF,
        /** extended Hückel */
        EHT_IF,
        /** FastDock */
        FASTDOCK_IF,
        /** GAMESS */
        GAMESS_IF,
        /** Gaussian */
        GAUSSIAN_IF,
        /** GROMACS */
        GROMACS_IF,
        /** LAMMPS */
        LAMMPS_IF,
        /** LocalSCF */
        LOCALSCF_IF,
        /** MD-ME and its analysis */
        MD_IF,
        /** Mechanics */
        MECHANICS_IF,
        /** MO-G, MO-S and MOPAC */
        MO_IF,
        /** Niedoida */
        NIEDOIDA_IF,
        /** Phase */
        PHASE_IF,
        /** PubChem */
        PUBCHEM_IF,
        /** Quantum ESPRESSO */
        QE_IF,
        /** Tabulator */
        TABULATOR_IF,
        /** ZINDO */
        ZINDO_IF
    }

    /**
     * What a validated licence tells about itself.
     */
    public static class Details {
        final String m_company;
        final String m_registeredTo;
        final String m_serialNumber;
        final Date m_endDate;
        final Set<Feature> m_features;

        /**
         * @param company the company of the licensee, may be null
         * @param registeredTo the licensee, may be null
         * @param serialNumber the serial number, may be null
         * @param endDate the end date, null for a permanent licence
         * @param features the granted features
         */
        public Details(String company, String registeredTo, String serialNumber, Date endDate, Set<Feature> features) {
            m_company = company;
            m_registeredTo = registeredTo;
            m_serialNumber = serialNumber;
            m_endDate = endDate == null ? null : new Date(endDate.getTime());
            m_features = features == null || features.isEmpty() ? EnumSet.noneOf(Feature.class) : EnumSet.copyOf(features);
        }
    }

    private final LicenseData m_data;
    private final com.license4j.License m_validation;
    private final Details m_details;
    private boolean m_released = false;

    /**
     * @param data where the licence comes from
     * @param validation what the licence server answered, null when there is no licence
     * @param details what the licence tells about itself
     */
    License(LicenseData data, com.license4j.License validation, Details details) {
        m_data = data == null ? new LicenseData(Type.NO_LICENSE) : data;
        m_validation = validation;
        m_details = details == null ? new Details(null, null, null, null, null) : details;
    }

    /** @return where the licence comes from */
    public LicenseData getLicenseData() {
        return m_data;
    }

    /** @return what the licence server answered, or null when there is no licence */
    public ValidationStatus getValidationStatus() {
        return m_validation == null ? null : m_validation.getValidationStatus();
    }

    /**
     * @return true when the server validated the licence, it has not ended and it was not released
     */
    public synchronized boolean isValid() {
        return !m_released && m_validation != null
                && m_validation.getValidationStatus() == ValidationStatus.LICENSE_VALID
                && (m_details.m_endDate == null || new Date().before(m_details.m_endDate));
    }

    /**
     * @param feature a feature
     * @return true when the licence is valid and grants the feature
     */
    public boolean isFeatureLicensed(Feature feature) {
        return feature != null && isValid() && m_details.m_features.contains(feature);
    }

    /** @return the features granted, none when the licence is not valid */
    public Set<Feature> getFeatures() {
        return isValid() ? Collections.unmodifiableSet(m_details.m_features) : EnumSet.noneOf(Feature.class);
    }

    /**
     * Gives the licence back (a floating licence frees its seat). Afterwards it grants nothing.
     */
    public synchronized void release() {
        if (!m_released) {
            m_released = true;
            logger.info("Released " + this);
        }
    }

    /** @return true after {@link #release()} */
    public synchronized boolean isReleased() {
        return m_released;
    }

    /**
     * @return why the licence is not valid (an empty text for a valid licence)
     */
    public String getInValidLicenseErrMsg() {
        if (m_data.getType() == Type.NO_LICENSE || m_validation == null) {
            return "No license (demo mode).";
        }
        if (m_validation.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
            return License4J.describe(m_validation.getValidationStatus(), m_data);
        }
        if (m_details.m_endDate != null && !new Date().before(m_details.m_endDate)) {
            return "The license expired on " + m_details.m_endDate + ".";
        }
        if (isReleased()) {
            return "The license has been released.";
        }
        return "";
    }

    /** @return the end date, or null for a permanent licence */
    public Date getEndDate() {
        return m_details.m_endDate == null ? null : new Date(m_details.m_endDate.getTime());
    }

    /** @return the company of the licensee, or null */
    public String getCompany() {
        return m_details.m_company;
    }

    /** @return the licensee, or null */
    public String getRegisteredTo() {
        return m_details.m_registeredTo;
    }

    /** @return the serial number, or an empty text */
    public String getSerialNumber() {
        return m_details.m_serialNumber == null ? "" : m_details.m_serialNumber;
    }

    /**
     * @return {@link #TIME_BOMB} for a licence with an end date, {@link #PERMANENT} for one
     *         without, {@link #DEMO} without a licence
     */
    public String getType() {
        if (m_validation == null) {
            return DEMO;
        }
        return m_details.m_endDate != null ? TIME_BOMB : PERMANENT;
    }

    @Override
    public String toString() {
        return "License[" + m_data + ", " + (m_validation == null ? "none" : m_validation.getValidationStatus()) + "]";
    }
}
