/*
 * A modal dialog that lets the user reorder the tabs of a JTabbedPane by moving entries up and
 * down in a list, then applies the new order as one undoable edit. When it loads, it records the
 * pane's tabs and selected index twice: once as a snapshot for undo, and once as list entries that
 * the Up and Down buttons rearrange. OK builds a WBUndoableChangeTabOrder, whose constructor
 * rebuilds the pane in list order at once, and hands that edit to the workspace undo manager. Undo
 * rebuilds the pane from the snapshot. Cancel only disposes, and the pane stays unchanged because
 * nothing touches it before OK.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.actions.SimpleUndoableCommand;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveTabDialog extends JDialog {
	private JList tabList;
	private JButton moveUp;
	private JButton moveDown;
	private JTabbedPane m_panes;
	/**
	 * Holds the tab order as it was when the dialog opened, kept apart from the list model so that
	 * undo can restore it after the list has been rearranged; the command receives this same list
	 * object.
	 */
	private final ArrayList<TabDescriptor> m_startingTabOrder = new ArrayList<>(5);
	/**
	 * Selected tab index at load time, restored by undo; it is -1 when the pane has no selection.
	 */
	private int m_startingSelectedIndex = 0;
	private static Logger m_log = LogManager.getLogger(MoveTabDialog.class);

	/**
	 * The list and the snapshot are built from the pane's state at construction, so later changes
	 * to the pane are not reflected in this dialog.
	 */
	public MoveTabDialog(final JTabbedPane panes) {
		setSize(350, 380);
		setModal(true);
		setTitle(ResourceManager.getResource("MOVE_TABS"));
		m_panes = panes;

		loadDialog();
	}

	// Inner classes.
	class TabDescriptor implements Comparable {

		/**
		 * The tab's position in the pane at load time; moving an entry in the list does not update
		 * it.
		 */
		private int index;
		private Component tab;

		public TabDescriptor(final Component tab, final int index) {
			this.tab = tab;
			this.index = index;
		}

		@Override
		public String toString() {
			// The list shows Component.getName(), not the tab title the pane displays.
			return tab.getName();
		}

		// Implementation of the comparable interface
		@Override
		public int compareTo(final Object o) {
			// Orders by descending index: if this entry has index 1 and the other has 3, the
			// result is 1, so this entry sorts after the other; any non-descriptor compares as -1.
			if (o instanceof TabDescriptor) {
				final TabDescriptor td = (TabDescriptor) o;
				if (td.getIndex() > index) {
					return 1;
				} else if (td.getIndex() < index) {
					return -1;
				} else {
					return 0;
				}
			}
			return -1;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(final int index) {
			this.index = index;
		}

		public Component getTab() {
			return tab;
		}

		public void setTab(final Component tab) {
			this.tab = tab;
		}

	}

	private void loadDialog() {
		// Local vars
		final DefaultListModel model;
		JButton okButton;
		JButton cancel;
		final JLabel label;

		m_startingSelectedIndex = m_panes.getSelectedIndex();

		model = new DefaultListModel();
		for (int i = 0; i < m_panes.getTabCount(); i++) {
			final Component c = m_panes.getComponentAt(i);
			// Two separate descriptor objects are made for each tab, so reordering the model
			// leaves the snapshot intact; both still refer to the same Component.
			model.addElement(new TabDescriptor(c, i));
			m_startingTabOrder.add(new TabDescriptor(c, i)); // Clone structures.
		}

		tabList = new JList(model);
		tabList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselects the pane's current tab; with -1 nothing is selected and both move buttons
		// start disabled.
		tabList.setSelectedIndex(m_panes.getSelectedIndex());
		// The listener is registered after the initial selection is set, because enableButtons
		// would otherwise run while moveUp and moveDown are still null.
		tabList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(final ListSelectionEvent e) {
				enableButtons();
			}
		});

		final GriddedPanel content = new GriddedPanel();
		content.setBorder(new EmptyBorder(new Insets(7, 7, 7, 7)));

		final JScrollPane listPane = new JScrollPane(tabList);
		listPane.setPreferredSize(new Dimension(200, 150));
		final GriddedPanel body = new GriddedPanel();

		body.addComponent(listPane, 2, 1, 3, 3, GridBagConstraints.CENTER, GridBagConstraints.BOTH);

		final Box scrollLabel = Box.createHorizontalBox();
		label = new JLabel(ResourceManager.getResource("STEPS"));
		scrollLabel.add(label);
		scrollLabel.add(Box.createHorizontalGlue());
		body.addComponent(scrollLabel, 1, 1, 3, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		final JPanel buttons = new JPanel(new GridLayout(2, 1));
		moveUp = new JButton(ResourceManager.getResource("BUTTON_MOVEUP"));
		moveUp.setToolTipText(ResourceManager.getResource("MOVEUP_TOOLTIP"));
		moveUp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final DefaultListModel model = (DefaultListModel) tabList.getModel();
				final int index = tabList.getSelectedIndex();
				// Only reachable when index > 0, because enableButtons disables Up at the top;
				// removing and reinserting one slot higher, then reselecting, fires the listener,
				// which re-evaluates both buttons.
				final TabDescriptor selected = (TabDescriptor) model.remove(index);
				model.add(index - 1, selected);
				tabList.setSelectedIndex(index - 1);
			}
		});

		moveDown = new JButton(ResourceManager.getResource("BUTTON_MOVEDOWN"));
		moveDown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				final DefaultListModel model = (DefaultListModel) tabList.getModel();
				final int index = tabList.getSelectedIndex();
				// Down is disabled on the last row, so index + 1 is always a valid insert position
				// here.
				final TabDescriptor selected = (TabDescriptor) model.remove(index);
				model.add(index + 1, selected);
				tabList.setSelectedIndex(index + 1);
			}
		});
		moveDown.setToolTipText(ResourceManager.getResource("MOVEDOWN_TOOLTIP"));

		buttons.add(moveUp);
		buttons.add(moveDown);

		okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Building the command already reorders the pane, so the undo manager receives an
				// edit that has been applied.
				Workspace.getInstance().getUndoManager().undoableEditHappened(new UndoableEditEvent(e.getSource(),
						new WBUndoableChangeTabOrder(ResourceManager.getResource("MOVE_TAB_ORDER"), m_panes, tabList,
								m_startingSelectedIndex, m_startingTabOrder)));

				dispose();
			}
		});

		cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Cancel throws away the list reordering; the pane was never modified.
				dispose();
			}
		});

		final JPanel vbp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 10, 10));

		buttonPanel.add(cancel);
		buttonPanel.add(okButton);
		vbp.add(buttonPanel);

		final Box hbox = Box.createHorizontalBox();
		hbox.add(Box.createHorizontalGlue());
		hbox.add(vbp);

		content.addComponent(body, 1, 1, 2, 3, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH);
		content.addComponent(buttons, 2, 3, 1, 2);
		content.addComponent(hbox, 7, 2, 2, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH);

		getContentPane().add(content, BorderLayout.CENTER);

		// Sets the initial button state explicitly, because the listener did not see the selection
		// made during construction.
		this.enableButtons();
	}

	/**
	 * Example with 4 tabs: selecting row 3 enables Up and disables Down, since 3 equals size - 1;
	 * with one tab or no selection, both are disabled.
	 */
	private void enableButtons() {
		// Disable Up and Down buttons when no tabs are
		// selected or the selected tab is at the top (up) or bottom (down).
		moveUp.setEnabled(tabList.getModel().getSize() > 1 && tabList.getSelectedIndex() > 0);
		moveDown.setEnabled(
				tabList.getModel().getSize() > 1 && tabList.getSelectedIndex() >= 0
						&& tabList.getSelectedIndex() < tabList.getModel().getSize()
						&& tabList.getSelectedIndex() != (tabList.getModel().getSize()) - 1);
	}

	/**
	 * Switches the pane between the list's order and the snapshot order. Redo reads the dialog's
	 * JList model again rather than keeping its own copy of the new order.
	 */
	@SuppressWarnings("serial")
	class WBUndoableChangeTabOrder extends SimpleUndoableCommand {
		private JTabbedPane m_tabs = null;
		private int m_startingSelIndex = 0;
		private ArrayList<TabDescriptor> m_startingTabOrder;
		private JList m_list;

		public WBUndoableChangeTabOrder(final String name, final JTabbedPane tabbedPanes, final JList list,
				final int startingSelIndex, final ArrayList<TabDescriptor> startingTabOrder) {
			super(name);
			m_tabs = tabbedPanes;
			m_list = list;
			m_startingSelIndex = startingSelIndex;
			m_startingTabOrder = startingTabOrder;

			// The constructor performs the reorder itself, so creating this object applies the
			// change.
			doCommand();
		}

		private void doCommand() { // Move JTabs to new order.
			final DefaultListModel model = (DefaultListModel) m_list.getModel();
			// Clears and re-adds every tab; JTabbedPane.add(Component) takes each tab's title from
			// the component's name, so the titles shown after a reorder are those names.
			m_tabs.removeAll();

			for (int i = 0; i < model.size(); i++) {
				final TabDescriptor tab = (TabDescriptor) model.get(i);
				m_tabs.add(tab.getTab());
			}
			// End For i
			m_tabs.setSelectedIndex(m_list.getSelectedIndex());
		}

		@Override
		public void undo() throws CannotUndoException {
			// Rebuilds the pane from the snapshot in its original order.
			m_tabs.removeAll();

			for (int i = 0; i < m_startingTabOrder.size(); i++) {
				final TabDescriptor tab = m_startingTabOrder.get(i);
				m_tabs.add(tab.getTab());
			}
			// End For i
			m_tabs.setSelectedIndex(m_startingSelIndex);
		}

		@Override
		public boolean canUndo() {
			// Always reports true, whether or not the edit is currently done or undone.
			return true;
		}

		@Override
		public void redo() throws CannotRedoException {
			try {
				doCommand();

			} catch (final Exception e) {
				// Any failure during the rebuild is reported to the undo manager as
				// CannotRedoException.
				throw new CannotRedoException();
			}
		}

		@Override
		public boolean canRedo() {
			return true;
		}

		@Override
		public void die() {
		}

		@Override
		public boolean addEdit(final UndoableEdit anEdit) {
			// Never absorbs a following edit, so each confirmed reorder stays a separate undo
			// step.
			return false;
		}

		@Override
		public boolean replaceEdit(final UndoableEdit anEdit) {
			return false;
		}

		@Override
		public boolean isSignificant() {
			return true;
		}

		@Override
		public String getPresentationName() {
			// Returns the command name held by the SimpleUndoableCommand superclass.
			return m_commandName;
		}

		@Override
		public String getUndoPresentationName() {
			// The "Undo: " and "Redo: " prefixes are fixed strings, not resource lookups.
			return "Undo: " + getPresentationName();
		}

		@Override
		public String getRedoPresentationName() {
			return "Redo: " + getPresentationName();
		}

	}

}
