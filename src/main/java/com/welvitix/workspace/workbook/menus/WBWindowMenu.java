package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.menus.CACheWindowMenu;
import com.welvitix.workspace.workbook.Workbook;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Window menu for the workbook
 *
 */
public class WBWindowMenu extends CACheWindowMenu
{
	private static Logger m_log = LogManager.getLogger(WBWindowMenu.class);
	private Workbook m_parentWindow;

	/**
	 * Default constructor
	 * @param parentWindow the workbook
	 * @param labelKey property key for menu name
	 * @param tools tool bar
	 */
	public WBWindowMenu(Workbook parentWindow, String labelKey, JToolBar tools)
	{
		// The base menu gets only the label; parentWindow is just stored here.
		super(ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		assignMnemonic(this, labelKey);
		// The mnemonic for the menu itself is set before the standard window actions are added.
		addStandardWindowMenuActions();
		addMouseOverActionHandlers();
	}

	/**
	 * Does nothing when the resource defines no mnemonic for the key.
	 */
	private void assignMnemonic(JMenuItem tmpItem, String labelKey)
	{
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null)
		{
			tmpItem.setMnemonic(mne.charValue());
		}
	}
}
