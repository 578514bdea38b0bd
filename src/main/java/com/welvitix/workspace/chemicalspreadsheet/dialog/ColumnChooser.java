/*
 * Modal dialog that lists candidate columns and lets the user pick one. Each entry is labelled
 * either as a raw sample column or as the result of another column's heading. Labels are built in
 * the order of the supplied ArrayList, so the list index maps straight back to it in
 * getSelectedColumn. Callers check wasCancelled after the dialog closes, before asking for the
 * column.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class ColumnChooser extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts true, so closing the window without a button counts as cancelled; only the OK button
	 * clears it.
	 */
	private boolean m_cancelled = true;
	private JList m_rootList;
	private ArrayList<? extends Column> m_availableColumns;

	public ColumnChooser(ArrayList<? extends Column> available, Column column) {
		this(available, column, ResourceManager.getResource("SOURCE_HEADING"));
	}

	/** primary constructor */
	public ColumnChooser(ArrayList<? extends Column> available, Column column, String instructionString) {
		// Each dialog gets its own new JFrame as owner, which is never shown.
		super(new JFrame());
		setSize(400, 200);
		setModal(true);
		setTitle(ResourceManager.getResource("SELECT_SOURCE"));
		// When a target column is given, a space and its name are appended to the instruction
		// text.
		if (column != null) {
			instructionString += " " + column.getName();
		}
		JLabel heading = new JLabel(instructionString);
		m_availableColumns = available;
		String[] columnLabels = new String[available.size()];
		String rawSampleString = ResourceManager.getResource("CHOOSE_COLUMN_RAW_SAMPLE");
		String resultOfString = ResourceManager.getResource("CHOOSE_COLUMN_RESULT_OF");
		// For example, a SampleColumn whose header is A becomes A: followed by the raw-sample
		// text. Any other column becomes its header, a colon, the result-of text, a space and its
		// heading.
		for (int i = 0; i < columnLabels.length; ++i) {
			columnLabels[i] = available.get(i).getHeaderValue().toString() + ": ";
			if (available.get(i) instanceof SampleColumn) {
				columnLabels[i] += rawSampleString;
			} else {
				columnLabels[i] += resultOfString + " " + available.get(i).getHeading(true);
			}
		}
		m_rootList = new JList(columnLabels);
		m_rootList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane listPane = new JScrollPane(m_rootList);
		// The first row is preselected, so pressing OK without clicking still yields a column. On
		// an empty list nothing is selected.
		m_rootList.setSelectedIndex(0);
		ButtonPanel buttons = new ButtonPanel(2, 0, 6);
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_cancelled = true;
				dispose();
			}
		});
		JButton ok = new JButton(ResourceManager.getResource("BUTTON_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_cancelled = false;
				dispose();
			}
		});
		buttons.addButton(cancel);
		buttons.addButton(ok);
		GriddedPanel container = new GriddedPanel();
		container.addComponent(heading, 1, 1, 3, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		container.addComponent(listPane, 2, 1, 3, 3, GridBagConstraints.WEST, GridBagConstraints.BOTH);
		container.addComponent(buttons, 5, 1, 3, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH);
		getContentPane().add(container, "Center");
	}

	public boolean wasCancelled() {
		return m_cancelled;
	}

	public static void main(String[] args) {
		// Shows the dialog with an empty column list and no target column, to check the layout by
		// hand.
		JDialog chooser = new ColumnChooser(new ArrayList(), null);
		chooser.setVisible(true);
	}

	public Column getSelectedColumn() {
		// The selected index must be in range. With nothing selected it is -1, and ArrayList.get
		// throws IndexOutOfBoundsException.
		return m_availableColumns.get(m_rootList.getSelectedIndex());
	}
}
