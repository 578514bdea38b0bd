/*
 * Shows the About dialog when the action fires. It gathers the owner, company and serial number
 * from the license singleton, adds an expiry line for time-limited licenses, reads the build
 * number from preferences, and passes them to AboutBox with the product name and version.
 */
package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.commonplatform.framework.ui.AboutBox;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.install.License;
import com.welvitix.install.LicenseDictionary;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CACheAboutAction extends PLAction {
	private static Logger m_log = LogManager.getLogger(CACheAboutAction.class);
	/**
	 * Constructor
	 */
	public CACheAboutAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	/**
	 * Pops up a modal dialog box describing the version of the software
	 * and registration info.
	 */
	public void actionPerformed(ActionEvent e) {

		String product = "Chemical Spreadsheet. ";
		String licenseType = WELVITIXLicense.getInstance().getType();
		License license = WELVITIXLicense.getInstance();
		// Owner and company fall back to "?" when no license instance is returned.
		String owner = license != null ? license.getRegisteredTo() : "?";
		String company = license != null ? license.getCompany() : "?";
		// Stays empty unless the license type is exactly "Time bomb". In that case it holds
		// "License expires " plus the end date, followed by a blank line.
		String licenseString = new String();
		String serialNum = WELVITIXLicense.getInstance().getSerialNumber();
		if (licenseType.equals("Time bomb")) {
			licenseString += "License expires "
					+ WELVITIXLicense.getInstance().getEndDate() + "\n\n";
		} 
		
		String debuginfo = null;
		// Reaches the dialog as its build line: "Build: " followed by the current build value from
		// preferences.
		debuginfo = "Build: " + WELVITIXPreferences.getCurrent_build();
		
			AboutBox dlg = new AboutBox(Workspace.getInstance().getMainFrame(),ResourceManager.getResource("ABOUT_BOX_DIALOG_TITLE"), product, owner, company, licenseString, LicenseDictionary
					.getVersion(), debuginfo, serialNum);
			dlg.setVisible(true);
	}
}
