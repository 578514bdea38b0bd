package com.welvitix.workspace.actions;

import com.license4j.ActivationStatus;
import com.license4j.ValidationStatus;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.License4JStorage;
import com.welvitix.install.LicenseData;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 *<p>
 * HelpDeactivateLicenseAction is an action to remove licensing data if the current
 * license is present on the computer. Depending on the current license, this could
 * result in:
 *  * Deactivation of an activated file-based license
 *  * Removal of the current user's license settings and return to the system-wide license, if any
 *  * Simple confirmation that the current system-wide license is permanent
 *</p>
 *<p>
 * @see Workspace
 *</p>
 */
public class HelpDeactivateLicenseAction extends CACheAction {

    private static final long serialVersionUID = 1L;

    /**
     * Simple adapter constructor for the super-class constructor
     *
     * @param name
     * @param unSelectedIconName
     * @param selectedIconName
     * @param toolTip
     */
    public HelpDeactivateLicenseAction( String name, String unSelectedIconName, String selectedIconName, String toolTip ) {
        super( name, unSelectedIconName, selectedIconName, toolTip );
    }

    /**
     * Deactivates the current license if it is an activated file-based license, using the static
     * helper method {@link #deactivateActivatedFileBasedLicense(JFrame, String)}.
     *
     * Afterwards, unless the deactivation failed:
     * * Removes the user-level license settings if present and reports whether a system-wide license remains
     * * Otherwise reports that the system-wide license is permanent, if one is present
     *
     * @param e The UI event instance
     */
	@Override
	public void actionPerformed( ActionEvent e ) {

		// Get the localized title string for the dialogs we'll use
		String title = getValue( "Name" ).toString();

		WorkspaceMainFrame parentComponent = Workspace.getInstance().getMainFrame();

        // Get the current license data and its validation status
		LicenseData licenseData = WELVITIXLicense.getLicenseData();
		ValidationStatus validationStatus = License4JStorage.getInstance().getValidationStatus();

        // Stays null when no deactivation was tried. The next check treats null like a successful
        // deactivation, so the user settings are still cleared.
        ActivationStatus activationStatus = null;

        // If the current license is a valid and activated file-based license, deactivate it
        if( validationStatus == ValidationStatus.LICENSE_VALID
            && licenseData != null
            && licenseData.getType() == License.Type.LICENSE4J_FILE
            && License4JStorage.getInstance().isActivationCompleted()
        ) {
            // This helper shows its own dialog for every outcome. Here only the returned status
            // matters.
            activationStatus = deactivateActivatedFileBasedLicense( parentComponent, title );
        }

        // Unless the deactivation failed, clear the user's license settings, leaving the system-wide settings in place
        if(
            activationStatus == null                                                           // Not an activated license
            || activationStatus == ActivationStatus.DEACTIVATION_COMPLETED                     // Successful deactivation
            || activationStatus == ActivationStatus.LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER     // License unknown to the activation server
        ) {
            boolean userLicenseDataPresent =
                (
                    WELVITIXPreferences.getL4JFile() != null             // User license file is set
                    || WELVITIXPreferences.getL4JOnlineKey( false ) != null       // User license key is set
                    || WELVITIXPreferences.getL4JServer( false ) != null          // User license server is set
                );

            // Only the key and server count for the system-wide scope. The file setting is checked
            // for the user scope alone. Both flags are read before anything is cleared below.
            boolean systemWideLicenseDataPresent =
                (
                    WELVITIXPreferences.getL4JOnlineKey( true ) != null             // System-wide license key is set
                    || WELVITIXPreferences.getL4JServer( true ) != null          // System-wide license server is set
                );

            String message = null;

            // If the user has license configuration info
            if ( userLicenseDataPresent ) {
                // All three user settings are cleared together, even if only one was set, so no
                // user-level setting remains afterwards.
                WELVITIXPreferences.setL4JFile( null );
                WELVITIXPreferences.setL4JOnlineKey( null );
                WELVITIXPreferences.setL4JServer( null );

                // Tell whether the system-wide license configuration now applies
                if ( systemWideLicenseDataPresent ) {
                    message = ResourceManager.getResource( "LICENSE_RESET_TO_SYSTEM" );
                } else {
                    message = ResourceManager.getResource( "LICENSE_RESET" );
                }

                JOptionPane.showMessageDialog(
                    parentComponent,
                    message,
                    title,
                    JOptionPane.INFORMATION_MESSAGE
                );
            }

            // If the user does not have license configuration info, but the system has
            else if ( systemWideLicenseDataPresent ) {
                // Reached only when system-wide settings exist and user settings do not. Nothing
                // is changed; the user is only told. With neither present, no dialog is shown at
                // all.
                message = ResourceManager.getResource( "SYSTEM_LICENSE_PERMANENT" );

                JOptionPane.showMessageDialog(
                    parentComponent,
                    message,
                    title,
                    JOptionPane.INFORMATION_MESSAGE
                );
            }
        }
    }

    /**
     * Factored-out code to deactivate the current active file-based license
     * and report the result to the user.
     *
     * @param parentComponent The parent component for the dialogs
     * @param title The common title string to use for the dialog boxes
     * @return The status returned by the deactivation
     */
    public static ActivationStatus deactivateActivatedFileBasedLicense( JFrame parentComponent, String title ) {

		// Only the two statuses handled below count as success. Any other status is reported as a
		// failure, with its name inserted into the message.
		ActivationStatus status = License4JStorage.getInstance().deactivateLicense();

		// The license has been deactivated
		if( status == ActivationStatus.DEACTIVATION_COMPLETED ) {
			String message = ResourceManager.getResource( "LICENSE_DEACTIVATION_COMPLETED" );

			JOptionPane.showMessageDialog(
				parentComponent,
				message,
				title,
				JOptionPane.INFORMATION_MESSAGE
			);
		}

		// The license is not recognized on the activation server
		else if( status == ActivationStatus.LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER ) {
			String message = ResourceManager.getResource( "LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER" );

			JOptionPane.showMessageDialog(
				parentComponent,
				message,
				title,
				JOptionPane.INFORMATION_MESSAGE
			);
		}

		// Any other status means the deactivation failed
		else {
			// A null status also reaches this branch and throws a NullPointerException at
			// toString().
			String message = ResourceManager.getMessage( "LICENSE_DEACTIVATION_FAILED", status.toString()   );

            JOptionPane.showMessageDialog(
                parentComponent,
                message,
                title,
                JOptionPane.INFORMATION_MESSAGE
            );
        }

        // The result dialog has already been shown. Callers use the status only to decide whether
        // to go on.
        return status;
    }
}
