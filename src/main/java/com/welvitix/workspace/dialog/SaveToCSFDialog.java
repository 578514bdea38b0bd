/*
 * Asks whether to save to a CSF file, and keeps the "don't ask again" choice in the preferences
 * between sessions.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.ui.StickyDialog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

public class SaveToCSFDialog extends StickyDialog
{
	public SaveToCSFDialog(MDIMainFrame owner, String saveMessage)
	{
		super(owner, ResourceManager.getResource("SHOULD_SAVE_TO_CSF"));
		this.setMessage(saveMessage + " " + ResourceManager.getResource("TO_A_CSF_FILE"));
		// The checkbox state is the inverse of the show preference; onClose writes it back the
		// same way.
		super.m_dontAskAgain = !WELVITIXPreferences.getShowSaveAsCSFDialog();
	}
	
	protected void onClose() 
	{
		WELVITIXPreferences.setShowSaveAsCSFDialog(!super.m_dontAskAgain);
		dispose();
	}
}
