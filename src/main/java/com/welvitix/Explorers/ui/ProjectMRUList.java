package com.welvitix.Explorers.ui;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.util.ListPreference;
import java.awt.Component;
import java.awt.Frame;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The list of the most recently used projects, kept in the user's preferences (most recent
 * first), and its entries in the File menus.
 */
public class ProjectMRUList {

	/** Preference key of the list. */
	public static final String PREFERENCE_KEY = "MRUProjects";

	/** Most projects remembered. */
	public static final int MAX_SIZE = 10;

	/** The startup project shipped in the installation folder, copied to the user's projects. */
	public static final File REFERENCE_STARTUP_PROJECT = new File(WELVITIXPreferences.getCAChePath(), "StartupProject");

	/** Client property that marks the menu items made here. */
	private static final String MENU_ITEM_MARK = "ProjectMRUList.item";

	private ProjectMRUList() {
	}

	private static ListPreference load() {
		return new ListPreference(WELVITIXPreferences.USER, PREFERENCE_KEY, MAX_SIZE);
	}

	/**
	 * Puts a project first in the list.
	 * @param projectPath the path of the project folder
	 */
	public static void add(String projectPath) {
		if (projectPath == null) {
			return;
		}
		ListPreference list = load();
		list.addFirst(new File(projectPath).getAbsolutePath());
		list.updatePreferences();
	}

	/**
	 * Removes a project from the list.
	 * @param projectPath the path of the project folder
	 */
	public static void remove(String projectPath) {
		ListPreference list = load();
		list.removeElement(projectPath);
		list.updatePreferences();
	}

	/**
	 * @return the path of the most recent project, or null when the list is empty
	 */
	public static String getMostRecent() {
		String[] entries = load().toArray();
		return entries.length == 0 ? null : entries[0];
	}

	/**
	 * @return the paths of the projects, most recent first
	 */
	public static DefaultListModel<String> getList() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (String entry : load().toArray()) {
			model.addElement(entry);
		}
		return model;
	}

	/**
	 * Adds one item per recent project to a menu (after removing the items added before). An item
	 * opens its project; a project that no longer exists is dropped from the list.
	 * @param frame the main frame
	 * @param menu the menu
	 */
	public static void addMenuItems(final Frame frame, JMenu menu) {
		clearMenuItems(menu);
		String[] entries = load().toArray();
		for (int i = 0; i < entries.length; i++) {
			final String path = entries[i];
			JMenuItem item = new JMenuItem((i + 1) + " " + path);
			if (i < 9) {
				item.setMnemonic('1' + i);
			}
			item.putClientProperty(MENU_ITEM_MARK, Boolean.TRUE);
			item.addActionListener(e -> open(frame, path));
			menu.add(item);
		}
		menu.setEnabled(entries.length > 0 || menu.getItemCount() > 0);
	}

	/**
	 * Removes the items added by {@link #addMenuItems(Frame, JMenu)}.
	 * @param menu the menu
	 */
	public static void clearMenuItems(JMenu menu) {
		for (int i = menu.getMenuComponentCount() - 1; i >= 0; i--) {
			Component c = menu.getMenuComponent(i);
			if (c instanceof JMenuItem && ((JMenuItem) c).getClientProperty(MENU_ITEM_MARK) != null) {
				menu.remove(i);
			}
		}
	}

	private static void open(Frame frame, String path) {
		File project = new File(path);
		if (!project.exists()) {
			remove(path);
			JOptionPane.showMessageDialog(frame, ResourceManager.getString("PROJECT_NOT_FOUND") + "\n" + path,
					ResourceManager.getString("FILE_OPEN_PROJECT"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		ProjectExplorer.getInstance().showFrame(true);
		if (ProjectExplorer.getInstance().displayProject(project) != null) {
			add(path);
		}
	}
}
