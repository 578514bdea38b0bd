/*
 * Shows an about box filled from license data. The box receives the registered owner and company,
 * an edition-and-version string, a license line, the current build text and a serial number.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.AboutBox;
import com.welvitix.CPApplication;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.install.WELVITIXLicense;

import java.awt.event.ActionEvent;

public class CACheAboutAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	public CACheAboutAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {

		super(name, unSelectedIconName, selectedIconName, toolTip);

	}

	/**
	 * Empty, because this action keeps no state that needs releasing.
	 */
	@Override
	public void destroy() {

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		String product = "WELVITIX";
		License l = WELVITIXLicense.getInstance();

		// With no license instance, both owner and company show "?".
		String owner = l != null ? l.getRegisteredTo() : "?";
		String company = l != null ? l.getCompany() : "?";

		String currentVersion = LicenseDictionary.getEditionPrefix() + " " + LicenseDictionary.getVersion();
		String serialNum = "";

		String licenseString = "";
		// In demo mode the license text comes from resources and the serial number stays empty.
		// Otherwise only the "Time bomb" and "Permanent" types add a line, ending in a blank line;
		// any other type leaves the license text empty while the serial number is still filled in.
		if (WELVITIXLicense.isDemoMode()) {
			licenseString = ResourceManager.getResource("DEMO_MODE");
		} else {
			String licenseType = WELVITIXLicense.getInstance().getType();
			if (licenseType.equals("Time bomb")) {
				licenseString += "License expires " + WELVITIXLicense.getInstance().getEndDate() + "\n\n";
			} else if (licenseType.equals("Permanent")) {
				licenseString += "License permanent" + "\n\n";
			}
			serialNum = WELVITIXLicense.getInstance().getSerialNumber();
		}

		String debuginfo = WELVITIXPreferences.getCurrent_build();
		// AboutBox takes the main frame, an MDIMainFrame, as its owner.
		AboutBox dlg = new AboutBox(CPApplication.getInstance().getMainFrame(), ResourceManager.getResource("ABOUT_BOX_DIALOG_TITLE"), product, owner,
				company, licenseString, currentVersion, debuginfo, serialNum);
		dlg.setVisible(true);

	}

}
