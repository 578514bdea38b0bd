/*
 * Stand-in for com.jidesoft.action.CommandBarFactory of the commercial JIDE Action Framework (not
 * served by any registry). Only the look-and-feel menu that the project calls.
 */
package com.jidesoft.action;

import java.awt.Component;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds standard menus for command bars.
 */
public class CommandBarFactory {
	private static final Logger logger = LogManager.getLogger(CommandBarFactory.class);

	private CommandBarFactory() {
	}

	/**
	 * Returns a "Look and Feel" menu listing the installed look and feels, the current one
	 * checked; choosing one switches to it and updates every window of the application.
	 */
	public static JMenu createLookAndFeelMenu(final Component frame) {
		final JMenu menu = new JMenu("Look and Feel");
		final ButtonGroup group = new ButtonGroup();
		for (final UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			final JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName());
			item.setActionCommand(info.getClassName());
			item.addActionListener(e -> {
				try {
					UIManager.setLookAndFeel(info.getClassName());
					for (Window w : Window.getWindows())
						SwingUtilities.updateComponentTreeUI(w);
				} catch (Exception ex) {
					logger.error("Cannot switch look and feel to " + info.getClassName(), ex);
					JOptionPane.showMessageDialog(frame, ex.toString(), "Look and Feel", JOptionPane.ERROR_MESSAGE);
				}
			});
			group.add(item);
			menu.add(item);
		}
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				String current = UIManager.getLookAndFeel() == null ? null
						: UIManager.getLookAndFeel().getClass().getName();
				for (int i = 0; i < menu.getItemCount(); i++) {
					if (menu.getItem(i) != null)
						menu.getItem(i).setSelected(menu.getItem(i).getActionCommand().equals(current));
				}
			}

			public void menuDeselected(MenuEvent e) {
			}

			public void menuCanceled(MenuEvent e) {
			}
		});
		return menu;
	}
}
