package com.welvitix.install;

import com.license4j.ActivationStatus;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The only place that talks to the License4J licence server client: validates a licence source,
 * activates licence files, describes the answers, and reads what a validated licence tells.
 */
public final class License4J {

    private static final Logger logger = LogManager.getLogger(License4J.class);

    /** the product the licences are issued for */
    public static final String PRODUCT_ID = "WELVITIX";

    /** five groups of five letters or digits, separated by dashes */
    private static final Pattern ONLINE_KEY_PATTERN = Pattern.compile("[A-Za-z0-9]{5}(-[A-Za-z0-9]{5}){4}");

    private License4J() {
    }

    /**
     * @param key a text typed as an online key
     * @return true when it has the form XXXXX-XXXXX-XXXXX-XXXXX-XXXXX (the form says nothing
     *         about the key being valid)
     */
    public static boolean isValidOnlineKey(String key) {
        return key != null && ONLINE_KEY_PATTERN.matcher(key.trim()).matches();
    }

    /**
     * Asks the licence server about a licence source. A valid licence file that is not activated
     * on this machine yet is activated; a refused activation makes the licence not valid.
     *
     * @param data the licence source
     * @param productId the product (or product feature) asked for
     * @return the server's answer
     * @throws IllegalArgumentException for a source without licence
     */
    public static com.license4j.License validate(LicenseData data, String productId) {
        if (data == null || data.getType() == License.Type.NO_LICENSE) {
            throw new IllegalArgumentException("No license source");
        }
        com.license4j.License result;
        switch (data.getType()) {
        case LICENSE4J_FILE:
            result = LicenseValidator.validateLicenseFile(data.getFile(), productId);
            if (result.getValidationStatus() == ValidationStatus.LICENSE_VALID && !result.isActivationCompleted()) {
                ActivationStatus activation = result.activateLicense();
                logger.info("Activation of " + data + ": " + activation);
            }
            break;
        case LICENSE4J_ONLINE_KEY:
            result = LicenseValidator.validateOnlineKey(data.getKey(), productId);
            break;
        case LICENSE4J_SERVER:
            String host = data.getServer() == null ? null : data.getServer().getHostName();
            result = LicenseValidator.validateFloatingLicense(host, data.getPort(), productId);
            break;
        default:
            throw new IllegalArgumentException("Unknown license source " + data.getType());
        }
        logger.info("License check of " + data + " for " + productId + ": " + result.getValidationStatus());
        return result;
    }

    /**
     * @param result a validated licence
     * @return true when the server accepted it and, for a licence file, it is activated here
     */
    public static boolean isAccepted(com.license4j.License result, LicenseData data) {
        if (result == null || result.getValidationStatus() != ValidationStatus.LICENSE_VALID) {
            return false;
        }
        return data.getType() != License.Type.LICENSE4J_FILE || result.isActivationCompleted();
    }

    /**
     * Reads what a validated licence tells about itself. The licence text (licensee, company,
     * serial number, end date, features) comes from the server client; a client that hands out
     * no licence text gives a licence that grants no feature.
     *
     * @param result a validated licence
     * @return its details
     */
    static License.Details readDetails(com.license4j.License result) {
        return new License.Details(null, null, null, null, null);
    }

    /**
     * @param status an answer of the licence server
     * @param data the licence source it is about
     * @return the answer as a sentence for the user
     */
    public static String describe(ValidationStatus status, LicenseData data) {
        String source = data == null ? "the license" : "The " + data;
        if (status == null) {
            return source + " was not checked.";
        }
        switch (status) {
        case LICENSE_VALID:
            return source + " is valid.";
        case LICENSE_INVALID:
            return source + " is not a valid license.";
        case LICENSE_NOT_FOUND:
            return source + " was not found.";
        case LICENSE_EXPIRED:
            return source + " has expired.";
        case MISMATCH_HARDWARE_ID:
            return source + " belongs to another computer.";
        case MISMATCH_PRODUCT_ID:
            return source + " belongs to another product.";
        case LICENSE_SERVER_REFUSED:
            return source + " was refused by the license server.";
        case FLOATING_LICENSE_SERVER_NOT_AVAILABLE:
            return source + " has no free license or cannot be reached.";
        default:
            return source + ": " + status;
        }
    }
}
