/*
 * Stand-in for com.license4j.License of the commercial License4J library (not served by any
 * registry). Part of the project's licence-server stand-in: every licence it hands out is refused.
 */
package com.license4j;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Result of a validation by {@link LicenseValidator}: the status and the source that was checked.
 * Activation and deactivation go to the licence server, which in this stand-in refuses them.
 */
public class License {
	private static final Logger logger = LogManager.getLogger(License.class);

	private final ValidationStatus m_validationStatus;
	private final String m_source;
	private ActivationStatus m_activationStatus = null;

	/** Creates a licence result for a source (file path, key or server address). */
	License(ValidationStatus status, String source) {
		m_validationStatus = status;
		m_source = source;
	}

	/** Returns the outcome of the validation. */
	public ValidationStatus getValidationStatus() {
		return m_validationStatus;
	}

	/** Returns the file, key or server that was validated. */
	public String getSource() {
		return m_source;
	}

	/** Returns the status of the last activation or deactivation request, or null. */
	public ActivationStatus getActivationStatus() {
		return m_activationStatus;
	}

	/** Returns true if the licence is activated on this machine; never with this stand-in. */
	public boolean isActivationCompleted() {
		return m_activationStatus == ActivationStatus.ACTIVATION_COMPLETED;
	}

	/** Asks the licence server to activate the licence; the stand-in server refuses. */
	public ActivationStatus activateLicense() {
		m_activationStatus = m_validationStatus == ValidationStatus.LICENSE_VALID
				? ActivationStatus.ACTIVATION_REFUSED : ActivationStatus.LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER;
		logger.info("Licence activation refused for " + m_source + ": " + m_activationStatus);
		return m_activationStatus;
	}

	/** Asks the licence server to deactivate the licence; the stand-in server cannot be reached. */
	public ActivationStatus deactivateLicense() {
		m_activationStatus = ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR;
		logger.info("Licence deactivation refused for " + m_source + ": " + m_activationStatus);
		return m_activationStatus;
	}

	@Override
	public String toString() {
		return "License[" + m_validationStatus + "]";
	}
}
