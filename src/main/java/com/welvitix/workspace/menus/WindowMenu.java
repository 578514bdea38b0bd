/*
 * Builds a Window menu with cascade and tile items that cast the main frame's window manager to
 * MDIWindowManager and call its layout methods. The menu listener empties the menu when it closes
 * and calls buildChildMenus after emptying it when it opens. ChildMenuItem is a checkbox item that
 * is numbered and titled from a frame and keeps a reference to that frame.
 */
package com.welvitix.workspace.menus;

import com.commonplatform.framework.ui.MDIWindowManager;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class WindowMenu extends JMenu {
	private JMenuItem m_cascade;
	private JMenuItem m_tile;

	public WindowMenu() {
		super();
		m_cascade = new JMenuItem(ResourceManager.getResource("WINDOW_CASCADE"));
		m_tile = new JMenuItem(ResourceManager.getResource("WINDOW_TILE"));
		this.setText(ResourceManager.getResource("MENU_WINDOW"));
		Util.assignMnemonic(this, "MENU_WINDOW");
		m_cascade.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				((MDIWindowManager) Workspace.getInstance().getMainFrame().getWindowManager()).cascadeWindows();
			}
		});
		m_tile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				((MDIWindowManager) Workspace.getInstance().getMainFrame().getWindowManager()).tileWindowsEvenly();
			}
		});

		addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
				removeAll();
			}

			public void menuSelected(MenuEvent e) {
				// Emptying first keeps repeated openings from adding duplicate entries.
				removeAll();
				buildChildMenus();
			}
		});

		m_cascade.setMnemonic('c');
		m_tile.setMnemonic('t');

	}

	private void buildChildMenus() {
	}

	class ChildMenuItem extends JCheckBoxMenuItem {
		private JFrame m_frame;

		public ChildMenuItem(int order, JFrame frame) {
			// The shown number is one-based: order 0 with title "Plot" gives the label "1 Plot".
			super((order + 1) + " " + frame.getTitle());
			setMnemonic(order);
			m_frame = frame;
		}

		public JFrame getFrame() {
			return m_frame;
		}
	}
}
