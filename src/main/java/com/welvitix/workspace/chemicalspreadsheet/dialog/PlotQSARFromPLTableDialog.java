/*
 * A dialog that lists the supplied numeric columns and lets the user pick one to plot, recording
 * whether OK was pressed. The caller constructs it, shows it, then checks wasCancelled and reads
 * the chosen column or its index. The constructor does not make it modal, so setVisible on it does
 * not block unless the caller sets modality.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

public class PlotQSARFromPLTableDialog extends JDialog {
	/**
	 * Stays true unless OK is pressed, so closing the window counts as a cancel.
	 */
	private boolean m_cancelled = true;

	/**
	 * Gives the anonymous listeners a handle on this dialog.
	 */
	JDialog m_instance = this;

	public boolean wasCancelled() {
		return m_cancelled;
	}

	/**
	 * Demo with no columns: the list stays empty and nothing is selected.
	 */
	public static void main(final String[] args) {
		final JDialog chooser = new PlotQSARFromPLTableDialog(new ArrayList());
		chooser.setVisible(true);
	}

	public PlotQSARFromPLTableDialog(final ArrayList availableNumericColumns) {
		// The owner is a new, never-shown JFrame, so the dialog is not tied to the caller's
		// window.
		super(new JFrame());

		setSize(380, 320);
		setResizable(true);
		setTitle(ResourceManager.getResource("SETUP_QSAR_PLOT"));

		final JLabel dataToPredictHeading = new JLabel(ResourceManager.getResource("CHOOSE_DATA_TO_PLOT"));
		Box.createVerticalBox();

		// Create (but don't add to container yet) an OK button.

		OKButton = new JButton(ResourceManager.getResource("OK"));
		OKButton.setToolTipText(ResourceManager.getResource("OK_TOOLTIP"));
		OKButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				m_cancelled = false;
				m_instance.dispose();
			}
		});

		final ButtonPanel vbp = new ButtonPanel(2, 1, 6);
		vbp.addButton(OKButton);

		final Column[] dataFields = new Column[availableNumericColumns.size()];
		Column numericColumn;
		int j = 0;
		// Copies each element into the array with a cast, so an element that is not a Column
		// throws ClassCastException; j always equals i.
		for (int i = 0, n = availableNumericColumns.size(); i < n; i++) {
			numericColumn = (Column) availableNumericColumns.get(i);
			dataFields[j] = numericColumn;
			j++;
		}

		m_dataToPredictList = new JList(dataFields);
		m_dataToPredictList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		final JScrollPane listPaneUseData = new JScrollPane(m_dataToPredictList);
		listPaneUseData.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		listPaneUseData.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Preselects the first column; on an empty list JList ignores the call and the selection
		// stays -1.
		m_dataToPredictList.setSelectedIndex(0);

		final JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				m_cancelled = true;
				m_instance.dispose();
			}
		});

		vbp.addButton(cancel);

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(OKButton);

		final GriddedPanel container = new GriddedPanel(new Insets(10, 10, 10, 10));

		container.addComponent(dataToPredictHeading, 1, 7, 5, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH);

		container.addComponent(listPaneUseData, 2, 7, 4, 5, GridBagConstraints.WEST, GridBagConstraints.BOTH);

		container.addComponent(vbp, 7, 9, 1, 5, GridBagConstraints.EAST, GridBagConstraints.NONE);

		getContentPane().add(container, BorderLayout.CENTER);

	}

	public Column getDataToPredictColumn() {
		// Returns null when nothing is selected, for example when no columns were supplied.
		return (Column) m_dataToPredictList.getSelectedValue();
	}

	public int getDataToPredictIndex() {
		// Returns -1 when nothing is selected.
		return m_dataToPredictList.getSelectedIndex();
	}

	private JList m_dataToPredictList;

	private JButton OKButton;
}
