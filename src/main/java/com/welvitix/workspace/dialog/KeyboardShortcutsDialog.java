package com.welvitix.workspace.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the single-key shortcuts of the 3D sample windows and lets the user choose between the
 * default set (c = carbon, s = sulfur, e = select tool) and the alternative set (s = select
 * tool). The choice is the preference read by the main frame's key handling.
 */
public class KeyboardShortcutsDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Preference key of the shortcut set (the one WELVITIXPreferences.isDefaultKeyboardShortcuts reads). */
	private static final String KEY_DEFAULT_KEYBOARD_SHORTCUTS = "DefaultKeyboardShortcuts";

	/** Key, action with the default set, action with the alternative set. */
	private static final String[][] SHORTCUTS = {
			{ "x / y / z", "Rotate 5\u00b0 about the view axis (Shift: -5\u00b0)", "Rotate 5\u00b0 about the view axis (Shift: -5\u00b0)" },
			{ "Space", "Start / stop rotation", "Start / stop rotation" },
			{ "F12 (hold)", "Wiggle", "Wiggle" },
			{ "Ctrl+Shift+F", "Focus on the atoms numbered in the clipboard", "Focus on the atoms numbered in the clipboard" },
			{ "+", "Increase charge", "Increase charge" },
			{ "-", "Decrease charge", "Decrease charge" },
			{ "c", "Carbon", "-" },
			{ "s", "Sulfur", "Select tool" },
			{ "e", "Select tool", "-" },
			{ "r", "Rotate tool", "Rotate tool" },
			{ "d", "Sketch tool", "Sketch tool" },
			{ "h", "Hydrogen", "Hydrogen" },
			{ "n", "Nitrogen", "Nitrogen" },
			{ "o", "Oxygen", "Oxygen" },
			{ "p", "Phosphorus", "Phosphorus" },
			{ "f", "Fluorine", "Fluorine" },
			{ "l", "Chlorine", "Chlorine" },
			{ "b", "Bromine", "Bromine" },
			{ "i", "Iodine", "Iodine" },
			{ "Delete / Backspace", "Delete the selection", "Delete the selection" } };

	private final JRadioButton m_default = new JRadioButton(ResourceManager.getResource("KEYBOARD_SHORTCUTS_DEFAULT"));
	private final JRadioButton m_alternative = new JRadioButton(ResourceManager.getResource("KEYBOARD_SHORTCUTS_ALTERNATIVE"));
	private final ShortcutModel m_model = new ShortcutModel();

	/**
	 * @param parentWindow the main frame
	 */
	public KeyboardShortcutsDialog(WorkspaceMainFrame parentWindow) {
		super(parentWindow, ResourceManager.getResource("EDIT_KEYBOARD_SHORTCUTS"), true);
		ButtonGroup group = new ButtonGroup();
		group.add(m_default);
		group.add(m_alternative);
		boolean useDefault = WELVITIXPreferences.isDefaultKeyboardShortcuts();
		m_default.setSelected(useDefault);
		m_alternative.setSelected(!useDefault);
		m_default.addActionListener(e -> m_model.fireTableDataChanged());
		m_alternative.addActionListener(e -> m_model.fireTableDataChanged());

		JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
		choice.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
		choice.add(m_default);
		choice.add(m_alternative);

		JTable table = new JTable(m_model);
		table.getColumnModel().getColumn(0).setPreferredWidth(120);
		table.getColumnModel().getColumn(1).setPreferredWidth(360);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(500, 360));

		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		ok.addActionListener(e -> {
			WELVITIXPreferences.setBooleanPreference(KEY_DEFAULT_KEYBOARD_SHORTCUTS, m_default.isSelected(),
					WELVITIXPreferences.USER);
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getRootPane().setDefaultButton(ok);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(choice, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parentWindow);
	}

	/** The shortcut table of the selected set. */
	private class ShortcutModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return SHORTCUTS.length;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? ResourceManager.getResource("KEYBOARD_SHORTCUTS_KEY")
					: ResourceManager.getResource("KEYBOARD_SHORTCUTS_ACTION");
		}

		@Override
		public Object getValueAt(int row, int column) {
			return column == 0 ? SHORTCUTS[row][0] : SHORTCUTS[row][m_default.isSelected() ? 1 : 2];
		}
	}
}
