package com.welvitix.workspace.menus;

import com.jidesoft.swing.JideMenu;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.window3d.actions.W3DOptionsResetStickyDialogsAction;

import javax.swing.JMenuItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class WSOptionsMenu.
 */
public class WSOptionsMenu extends JideMenu {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The m_log. */
	Logger m_log = LogManager.getLogger(WSOptionsMenu.class);

	/**
	 * Instantiates a new wS options menu.
	 *
	 * @param nameKey
	 *            the name key
	 */
	public WSOptionsMenu(String nameKey) {
		// The menu label comes from the resource key, not the key text itself.
		super(ResourceManager.getResource(nameKey));
		add(new ExplorersMenu());

		addSeparator();

		add(new LayoutMenu());

		addSeparator();

		W3DOptionsResetStickyDialogsAction tmpAction = new W3DOptionsResetStickyDialogsAction(
				"OPTIONS_HIDDENDIALOGS", "OPTIONS_HIDDENDIALOGS_TOOLTIP");
		// Adding an Action creates and returns its JMenuItem. The icon is cleared so the item
		// shows text only.
		JMenuItem tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "OPTIONS_HIDDENDIALOGS");

	}

	/**
	 * Assign mnemonic.
	 *
	 * @param tmpItem
	 *            the tmp item
	 * @param labelKey
	 *            the label key
	 */
	protected void assignMnemonic(JMenuItem tmpItem, String labelKey) {

		// If the key has no mnemonic character, the item is left without one.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

}// end class
