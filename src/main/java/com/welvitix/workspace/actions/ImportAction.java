/*
 * Abstract base for import actions that adds no behavior of its own: each of its six constructors
 * passes its arguments unchanged to the matching WorkspaceAction constructor, so the label, icon,
 * tooltip and accelerator setup all happen there.
 */
package com.welvitix.workspace.actions;

import com.welvitix.workspace.WorkspaceMainFrame;

import javax.swing.Icon;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ImportAction extends WorkspaceAction{

	private static Logger m_log = LogManager.getLogger(ImportAction.class);
	
	public ImportAction(WorkspaceMainFrame parentWindow, String labelKey,
			String toolTipKey) {
		super(parentWindow, labelKey, toolTipKey);
	}

	public ImportAction( WorkspaceMainFrame parentWindow, String name, String unSelectedIconName,
			String selectedIconName, String toolTip ) {
		super( parentWindow,  name, unSelectedIconName, selectedIconName, toolTip );
	}

	/**
	 * Same as the two-key form, plus a keyboard accelerator character.
	 */
	public ImportAction(WorkspaceMainFrame parentWindow, String labelKey,
			String toolTipKey, char acceleratorKey) {
		super(parentWindow, labelKey, toolTipKey,acceleratorKey);
	}

	public ImportAction( WorkspaceMainFrame parentWindow, String name, String unSelectedIconName,
			String selectedIconName, String toolTip, char acceleratorKey ) {
		super( parentWindow,  name, unSelectedIconName, selectedIconName, toolTip, acceleratorKey );
	}

	/**
	 * Takes a name already translated by ResourceManager and a ready Icon, rather than resource
	 * keys and icon names.
	 */
	public ImportAction(WorkspaceMainFrame parentWindow,
			String nameAfterResourceManagerTranslation, Icon unSelectedIcon) {
		super(parentWindow, nameAfterResourceManagerTranslation, unSelectedIcon);
	}



	/**
	 * Single resource key form; how the key is expanded is left to WorkspaceAction.
	 */
	public ImportAction(WorkspaceMainFrame parentWindow, String key) {
		super(parentWindow, key);
	}

	
}
