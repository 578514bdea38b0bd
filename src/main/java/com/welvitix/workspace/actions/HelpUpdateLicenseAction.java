package com.welvitix.workspace.actions;

import com.license4j.ActivationStatus;
import com.license4j.ValidationStatus;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.License4JStorage;
import com.welvitix.install.LicenseData;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.LicenseDataDialog;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
* If the current license is a valid, activated file-based license, it is deactivated first. If that
* deactivation does not succeed, the action stops. Then, the flow proceeds to the license update dialog.
*
* After the license update dialog, a completion message is shown unless the user cancelled the update.
*
*<p>
* @see HelpDeactivateLicenseAction
* @see Workspace
*</p>
*/
public class HelpUpdateLicenseAction extends CACheAction {

    private static final long serialVersionUID = 1L;

    /**
     * Simple adapter constructor for the super-class constructor
     *
     * @param label
     * @param unSelectedIconName
     * @param selectedIconName
     * @param toolTip
     */
    public HelpUpdateLicenseAction( String label, String unSelectedIconName, String selectedIconName, String toolTip ) {
        super( label, unSelectedIconName, selectedIconName, toolTip );
    }

    @Override
	public void actionPerformed( ActionEvent e ) {

    	// Get the localized title string for the dialogs we'll use
        String title = getValue( "Name" ).toString();

        WorkspaceMainFrame parentComponent = Workspace.getInstance().getMainFrame();

        LicenseData licenseData = WELVITIXLicense.getLicenseData();

        // If the current license is an activated file-based license, deactivate it first
        if(
            licenseData != null
            && licenseData.getType() == License.Type.LICENSE4J_FILE
            && License4JStorage.getInstance().isActivationCompleted()
        ) {
            // Validation is checked only after the type and activation tests pass. An activated
            // license that is not valid skips deactivation and goes straight to the update dialog.
            ValidationStatus validationStatus = License4JStorage.getInstance().getValidationStatus();

            if( validationStatus == ValidationStatus.LICENSE_VALID ) {
               	// The helper has already shown its result dialog, so the early return below needs
               	// no further message.
               	ActivationStatus status = HelpDeactivateLicenseAction.deactivateActivatedFileBasedLicense( parentComponent, title );

                // Continue on to license update only if the previous license info can be considered replaced
                if(
                    status != ActivationStatus.DEACTIVATION_COMPLETED
                    && status != ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER
                ) {
                    // Any other status leaves the old activation in place, so the update dialog is
                    // not opened.
                    return;
                }
            }
        }

        LicenseDataDialog licenseDialog =
            new LicenseDataDialog( parentComponent, LicenseDataDialog.UseCase.UPDATE_LICENSE );

        licenseDialog.setLocationRelativeTo( parentComponent );
        licenseDialog.setVisible( true );

        // If the user selected cancel, no message. Else, show the completion message.
        if( !licenseDialog.isCancelled() ) {
            // The message depends only on the dialog's cancel state, read after setVisible
            // returns. It does not check the new license itself.
            String message = ResourceManager.getResource( "LICENSE_UPDATED" );

            JOptionPane.showMessageDialog(
                parentComponent,
                message,
                title,
                JOptionPane.INFORMATION_MESSAGE
            );
        }
    }
}
