/*
 * Stand-in for com.license4j.LicenseValidator of the commercial License4J library (not served by
 * any registry). The project's licence-server stand-in: it reads what it is given, and refuses
 * every licence file, online key and floating server, so that the program's own check falls back
 * to demo mode. No key, file or setting makes it accept.
 */
package com.license4j;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates licences. Every method returns a {@link License} whose status is never
 * {@link ValidationStatus#LICENSE_VALID}.
 */
public final class LicenseValidator {
	private static final Logger logger = LogManager.getLogger(LicenseValidator.class);

	private LicenseValidator() {
	}

	/**
	 * Validates a licence file for a product. A missing or unreadable file gives LICENSE_NOT_FOUND;
	 * any other file LICENSE_INVALID (no licence is accepted).
	 */
	public static License validateLicenseFile(File file, String productId) {
		ValidationStatus status;
		if (file == null || !file.isFile() || !file.canRead())
			status = ValidationStatus.LICENSE_NOT_FOUND;
		else
			status = ValidationStatus.LICENSE_INVALID;
		logger.info("Licence file " + file + " for " + productId + ": " + status);
		return new License(status, file == null ? null : file.getPath());
	}

	/**
	 * Validates an online licence key with the licence server. An empty key gives
	 * LICENSE_NOT_FOUND; the server refuses any other key (LICENSE_SERVER_REFUSED).
	 */
	public static License validateOnlineKey(String key, String productId) {
		ValidationStatus status = (key == null || key.trim().isEmpty()) ? ValidationStatus.LICENSE_NOT_FOUND
				: ValidationStatus.LICENSE_SERVER_REFUSED;
		logger.info("Online licence key for " + productId + ": " + status);
		return new License(status, key);
	}

	/**
	 * Asks a floating licence server for a licence; the server refuses
	 * (FLOATING_LICENSE_SERVER_NOT_AVAILABLE).
	 */
	public static License validateFloatingLicense(String host, int port, String productId) {
		ValidationStatus status = ValidationStatus.FLOATING_LICENSE_SERVER_NOT_AVAILABLE;
		logger.info("Floating licence from " + host + ":" + port + " for " + productId + ": " + status);
		return new License(status, host + ":" + port);
	}

	/**
	 * Returns true if the text has the form of an online key: groups of letters and digits
	 * separated by dashes (at least four groups). The form says nothing about validity.
	 */
	public static boolean isOnlineKeyFormat(String key) {
		return key != null && key.trim().matches("[A-Za-z0-9]+(-[A-Za-z0-9]+){3,}");
	}
}
