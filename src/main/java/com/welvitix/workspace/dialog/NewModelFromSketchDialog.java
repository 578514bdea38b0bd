/*
 * Sticky dialog that asks whether to create a new window from a sketch, with its message and
 * button labels taken from resource strings. Closing it stores the don't-ask-again choice as a
 * preference and disposes the dialog.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.framework.mdi.MDIMainFrame;
import com.commonplatform.framework.ui.StickyDialog;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JFrame;

public class NewModelFromSketchDialog extends StickyDialog {
	

public NewModelFromSketchDialog (Frame frame) {
	
		// The cast requires the frame to be an MDIMainFrame; any other Frame throws
		// ClassCastException.
		super((MDIMainFrame)frame, ResourceManager
				.getResource("CREATE_NEW_WINDOW_TITLE"), false);
		
		
	}

	protected  void onClose()
	{
		// Stored negated: ticking don't-ask-again saves false for showing the dialog.
		WELVITIXPreferences.setShowNewWindowDialog(!m_dontAskAgain);
		this.dispose();
	 }
	
	protected  void init(JFrame frame,String title,boolean cancelbutton)
	{
		// The superclass sets up first, then the message, button labels and a fixed 320x160 size
		// override its defaults.
		super.init(frame, title, cancelbutton);
		setMessage(ResourceManager.getResource("CREATE_NEW_WINDOW_TEXT"));
	    setYesButtonName(ResourceManager.getResource("CREATE_NEW_WINDOW_YESBUTTON"));
	    setNoButtonName(ResourceManager.getResource("CREATE_NEW_WINDOW_NOBUTTON"));
		setSize(new Dimension (320, 160));
	}


}
