/*
 * Builds the Help menu: a Help Topics item, a Books submenu, and sometimes an About item. The
 * Books submenu opens two PDF guides. Each guide path is built when the item is clicked, from the
 * configured CAChe path plus a fixed file name. If opening fails, the stack trace is printed and
 * an error dialog is shown that uses the exception message, or the path when there is no message.
 * The About item, after a separator, is only added when the "mrj.version" system property is
 * unset.
 */
package com.welvitix.workspace.chemicalspreadsheet.menus;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.HelpHTMLAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.CACheAboutAction;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.util.FileUtil;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * help menu
 *
 */
public class PLHelpMenu extends WorkspaceMenu {
	private static final String USERGUIDE = "UserGuide.pdf";
	private static final String GETTING_STARTED = "GettingStarted.pdf";
	private static final String BIOMED_GETTING_STARTED = "Getting Started with BioMedCAChe.pdf";
	private static final String CSAR_GETTING_STARTED = "Getting Started with C-SAR.pdf";
	public static final String HELPTOPICS = "Help Topics.pdf";
	public static final String USINGHELP = "Using Help.pdf";

	private static Logger m_log = LogManager.getLogger(PLHelpMenu.class);

	public PLHelpMenu() {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MENU_HELP"));
		loadChildren();
	}

	private void loadChildren() {
		CACheAction tmpAction;

		HelpHTMLAction helpTopicsAction = new HelpHTMLAction("HELP_TOPICS", "Help.png", "", "HELP_TOPICS_TOOLTIP",
				"Help");
		JMenuItem jmi = add(helpTopicsAction);
		jmi.setMnemonic('h');
		// The icon is cleared here so this menu item shows only text.
		jmi.setIcon(null);

		JMenu docsMenu = new JMenu(ResourceManager.getResource("HELP_BOOKS"));
		docsMenu.setMnemonic('B');
		jmi = docsMenu.add(new AbstractAction(ResourceManager.getResource("BOOKS_USERGUIDE")) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The PDF is looked up under the CAChe path each time it is clicked; a failure is
				// printed and reported to the user in a dialog.
				String filePath = WELVITIXPreferences.getCAChePath() + File.separator + USERGUIDE;
				try {
					FileUtil.openFile(filePath);
				} catch (CACheException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
							e.getMessage() != null ? e.getMessage() : filePath,
							ResourceManager.getResource("BOOKS_USERGUIDE"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		jmi.setMnemonic('U');
		jmi = docsMenu.add(new AbstractAction(ResourceManager.getResource("BOOKS_WELVITIX_GETTING_STARTED")) {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Same pattern as the user guide above, but using the Getting Started file name.
				String filePath = WELVITIXPreferences.getCAChePath() + File.separator + GETTING_STARTED;
				try {
					FileUtil.openFile(filePath);
				} catch (CACheException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
							e.getMessage() != null ? e.getMessage() : filePath,
							ResourceManager.getResource("BOOKS_WELVITIX_GETTING_STARTED"), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		jmi.setMnemonic('S');

		add(docsMenu);

		// When "mrj.version" is set, the menu ends after the Books submenu, with no separator and
		// no About item.
		if (System.getProperty("mrj.version") == null) {
			addSeparator();

			tmpAction = new CACheAboutAction("ABOUT_CACHE", "", "", "ABOUT_CACHE_TOOLTIP");
			add(tmpAction).setIcon(null);
		}
	}

}
