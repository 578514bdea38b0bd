package com.license4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The licence-server stand-in refuses a licence file, an online key and a floating server.
 */
public class LicenseStandInTest {

	@Test
	public void licenceFileIsRefused() throws Exception {
		File f = File.createTempFile("licence", ".l4j");
		try {
			Files.write(f.toPath(), "-----BEGIN LICENSE-----\nAAAA\n-----END LICENSE-----\n".getBytes(StandardCharsets.UTF_8));
			License l = LicenseValidator.validateLicenseFile(f, "WELVITIX");
			assertNotEquals(ValidationStatus.LICENSE_VALID, l.getValidationStatus());
			assertEquals(ValidationStatus.LICENSE_INVALID, l.getValidationStatus());
			assertNotEquals(ActivationStatus.ACTIVATION_COMPLETED, l.activateLicense());
			assertFalse(l.isActivationCompleted());
		} finally {
			f.delete();
		}
		assertEquals(ValidationStatus.LICENSE_NOT_FOUND,
				LicenseValidator.validateLicenseFile(new File("no-such-file.l4j"), "WELVITIX").getValidationStatus());
	}

	@Test
	public void onlineKeyAndFloatingServerAreRefused() {
		License key = LicenseValidator.validateOnlineKey("ABCD-EFGH-IJKL-MNOP", "WELVITIX");
		assertEquals(ValidationStatus.LICENSE_SERVER_REFUSED, key.getValidationStatus());
		assertNotEquals(ActivationStatus.DEACTIVATION_COMPLETED, key.deactivateLicense());
		License floating = LicenseValidator.validateFloatingLicense("localhost", 15000, "WELVITIX");
		assertEquals(ValidationStatus.FLOATING_LICENSE_SERVER_NOT_AVAILABLE, floating.getValidationStatus());
	}
}
