/*
 * Asks for the master password, loads the stored credentials with it, and offers the SSH-based
 * ones in a server status dialog. Credentials of any other type are ignored; when none remain, an
 * information message replaces the dialog.
 */
package com.welvitix.workspace.actions;

import com.welvitix.Credentials;
import com.welvitix.CredentialsManager;
import com.welvitix.MasterPassword;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.DownloadServerStatusDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DownloadServerStatusAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	public DownloadServerStatusAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	/**
	 * Holds no resources, so there is nothing to release.
	 */
	@Override
	public void destroy() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		final JFrame parent = Workspace.getInstance().getFrame();
		// A null password after the prompt ends the action before any credentials are loaded.
		MasterPassword.collectMasterPassword(parent);
		if (MasterPassword.getPassword() == null) {
			return;
		}

		final CredentialsManager crm = CredentialsManager.getInstance();
		// Credentials are reloaded with the password on every invocation, before filtering.
		crm.loadCredentials(MasterPassword.getPassword());
		
		final ArrayList<Credentials> crs = new ArrayList<>();
		for (Credentials cr : CredentialsManager.getInstance().getCredentials()) {
			// Only the three SSH types qualify: password, private key, and private key with
			// passphrase.
			if (cr.getType()==Credentials.Type.SSH_WITH_PASSWORD || 
				cr.getType()==Credentials.Type.SSH_WITH_PRIVATE_KEY ||	
				cr.getType()==Credentials.Type.SSH_WITH_PRIVATE_KEY_AND_PASSPHRASE ) {
				crs.add(cr);	
			} 
		}
		if (crs.size()==0) {
			// The message dialog is titled with this action's label.
			JOptionPane.showMessageDialog(parent, "There are no defined servers that would be suitable for this feature.", getLabel(), JOptionPane.INFORMATION_MESSAGE);			
		} else {
			// The filtered list is handed over as an array sized to its count.
			final DownloadServerStatusDialog dlg = new DownloadServerStatusDialog(parent, 
					crs.toArray(new Credentials [crs.size()]));
			dlg.setVisible(true);
		}
	}

}
