/*
 * Modal dialog that asks which numeric column of a DataModel to predict and which numeric columns
 * to predict it from. Both lists are built from the same numeric columns. When an existing
 * RegressionColumn is being edited, its dependents restore the selections, the first as the
 * predicted column and the rest as predictors. Every selection change re-runs validateSelection to
 * enable or disable OK. OK enforces a minimum predictor count for the named best-regression
 * procedures, then stores the predicted column followed by the predictors and clears the cancelled
 * flag, and the caller reads getSelectedColumns only when wasCancelled is false.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.ResourceManager;
import com.welvitix.ui.ButtonPanel;
import com.welvitix.ui.GriddedPanel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.RegressionColumn;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RegressionColumnChooser extends JDialog {
	/**
	 * Starts true, so closing the window without a button reads as cancelled, while
	 * getSelectedColumns stays empty.
	 */
	private boolean m_cancelled = true;
	/**
	 * One size object shared by both list panes so they line up.
	 */
	private static final Dimension listDimension = new Dimension(150, 150);
	private DataModel m_dataModel;

	private JList m_predictColumns;
	private JList m_usingColumns;

	private JButton m_okButton;

	/**
	 * Holds the result after OK: index 0 is the predicted column, and later entries are the
	 * predictors in list order.
	 */
	private ArrayList selection = new ArrayList();
	
	/**
	 * Procedure name compared in the OK handler to choose a minimum number of predictors; other
	 * names have no minimum.
	 */
	private String m_procedure = "";
	
	/**
	 * Lets the anonymous listeners reach the dialog's content pane to parent their message boxes.
	 */
	private RegressionColumnChooser thisRegressionColumnChooser = this;

	public RegressionColumnChooser(DataModel dm, String procedure, Column orig) {
		super(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MULTIPLE_LINEAR_REGRESSION"), true);
		setSize(380, 300);
		setModal(true);
		m_dataModel = dm;
		m_procedure = procedure;
		init(orig);
	}

	private void init(Column orig) {
		Box p = Box.createVerticalBox();
		
		p.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

		GriddedPanel sequenceLists = new GriddedPanel();

		TitledBorder border = new TitledBorder(ResourceManager.getResource("SELECT_COLUMNS"));
		sequenceLists.setBorder(border);
		sequenceLists.addComponent(new JLabel(ResourceManager.getResource("PREDICT")), 1, 1, 1, 1);
		sequenceLists.addComponent(new JLabel(ResourceManager.getResource("USING")), 1, 4, 1, 1);

		List existingDependents = null;

		// Only a RegressionColumn restores earlier choices; null or any other column type leaves
		// the defaults.
		if (orig != null && orig instanceof RegressionColumn) {
			RegressionColumn rc = (RegressionColumn) orig;
			existingDependents = rc.getDependents();
		}

		// getNumericColumns runs once per list, giving each list its own Vector that holds the
		// same Column objects, which the identity search below relies on.
		m_predictColumns = new JList(getNumericColumns());
		m_predictColumns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane paneOne = new JScrollPane(m_predictColumns);
		paneOne.setPreferredSize(listDimension);
		m_usingColumns = new JList(getNumericColumns());
		m_usingColumns.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// restore the predicted column and its predictors from an existing regression
		if (existingDependents != null) {
			// These selections are made before any listener is registered, which matters because
			// validateSelection touches m_okButton, not yet created. The true argument scrolls the
			// predicted column into view.
			m_predictColumns.setSelectedValue(existingDependents.get(0), true);
			for (int i = 1; i < existingDependents.size(); i++) {
				Column next = (Column) existingDependents.get(i);
				int index = -1;
				// Matches by identity, so only the very Column objects in the model are found; a
				// dependent that is no longer among the numeric columns is silently skipped.
				for (int j = 0; j < m_usingColumns.getModel().getSize(); j++) {
					Object o = m_usingColumns.getModel().getElementAt(j);
					if (o == next) {
						index = j;
					}
				}
				if (index != -1) {
					m_usingColumns.addSelectionInterval(index, index);
				}
			}
		} else {
			// With no numeric columns this index is out of range and ignored, leaving nothing
			// selected and OK disabled.
			m_predictColumns.setSelectedIndex(0);

		}

		m_predictColumns.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				validateSelection();
			}

		});

		m_usingColumns.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				validateSelection();
			}

		});
		JScrollPane paneTwo = new JScrollPane(m_usingColumns);
		paneTwo.setPreferredSize(listDimension);
		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(20, 20));

		sequenceLists.addComponent(paneOne, 2, 1, 2, 3);
		sequenceLists.addComponent(spacer, 1, 3, 1, 4);
		sequenceLists.addComponent(paneTwo, 2, 4, 2, 3);

		ButtonPanel vbp = new ButtonPanel(2, 0, 6);
		JButton cancel = new JButton(ResourceManager.getResource("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				m_cancelled = true;
				dispose();
			}
		});

		vbp.addButton(cancel);
		m_okButton = new JButton(ResourceManager.getResource("BUTTON_OK"));
		m_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {

				Object[] using = m_usingColumns.getSelectedValues();
				// Each best-regression procedure needs at least as many predictors as its name
				// counts, matched by exact string. For example, Best-Triple-Regression with two
				// predictors shows a message and leaves the dialog open.
				if ((using.length < 1) && m_procedure.equals("Best-Single-Regression")) {
					javax.swing.JOptionPane.showInternalMessageDialog(thisRegressionColumnChooser.getContentPane(), ResourceManager.getResource("PL_SELECT_MORE_COLUMNS_FOR_REGRESSION") + "\nBest-Single-Regression");;
					
				} else
				if ((using.length < 2) && m_procedure.equals("Best-Double-Regression")) {
					javax.swing.JOptionPane.showInternalMessageDialog(thisRegressionColumnChooser.getContentPane(), ResourceManager.getResource("PL_SELECT_MORE_COLUMNS_FOR_REGRESSION") + "\nBest-Double-Regression");;
					
				} else
			    if ((using.length < 3) && m_procedure.equals("Best-Triple-Regression")) {
				    javax.swing.JOptionPane.showInternalMessageDialog(thisRegressionColumnChooser.getContentPane(), ResourceManager.getResource("PL_SELECT_MORE_COLUMNS_FOR_REGRESSION") + "\nBest-Triple-Regression");;
				
			} else
			if ((using.length < 4) && m_procedure.equals("Best-Quadruple-Regression")) {
				javax.swing.JOptionPane.showInternalMessageDialog(thisRegressionColumnChooser.getContentPane(), ResourceManager.getResource("PL_SELECT_MORE_COLUMNS_FOR_REGRESSION") + "\nBest-Quadruple-Regression");;
				
			} else
			if ((using.length < 5) && m_procedure.equals("Best-Quintuple-Regression")) {
				javax.swing.JOptionPane.showInternalMessageDialog(thisRegressionColumnChooser.getContentPane(), ResourceManager.getResource("PL_SELECT_MORE_COLUMNS_FOR_REGRESSION") + "\nBest-Quintuple-Regression");;
				
			}else {
					// Reached only when no minimum check fails: the predicted column goes first,
					// then the predictors in their list order.
					selection = new ArrayList();
					
					selection.add(m_predictColumns.getSelectedValue());

					for (int i = 0; i < using.length; i++) {
						Object col = using[i];
						selection.add(col);
					}
					
					m_cancelled = false;
					
					dispose();
				}
			}
		});
		// Runs once after m_okButton exists, so the button starts in the right state for the
		// initial selections, which fired no listener.
		validateSelection();

		vbp.addButton(m_okButton);
		getRootPane().setDefaultButton(m_okButton);
		
		p.add(sequenceLists);
		p.add(vbp);

		getContentPane().add(p, "North");
	}

	/**
	 * OK is enabled unless no predicted column is selected or the predicted column is also
	 * among the selected predictors.
	 */
	private void validateSelection() {
		Object[] using = m_usingColumns.getSelectedValues();
		Object predict = m_predictColumns.getSelectedValue();

		if (using == null || predict == null) {
			m_okButton.setEnabled(false);
			return;
		}

		for (int i = 0; i < using.length; i++) {
			Object selected = using[i];
			if (selected.equals(predict)) {
				m_okButton.setEnabled(false);
				return;
			}
		}

		m_okButton.setEnabled(true);
	}

	public ArrayList getSelectedColumns() {
		return selection;
	}

	/**
	 * Walks the model's columns in its enumeration order and keeps those that report isNumeric.
	 */
	private Vector getNumericColumns() {
		Vector result = new Vector();

		Enumeration columns = m_dataModel.getAllColumns();

		while (columns.hasMoreElements()) {
			Column column = (Column) columns.nextElement();

			if (column.isNumeric()) {
				result.add(column);
			}
		}

		return result;
	}

	/**
	 * Report cancellation
	 */
	public boolean wasCancelled() {
		return m_cancelled;
	}

	public static void main(String args[]) {
		RegressionColumnChooser dialog = new RegressionColumnChooser(null, "regression", null);
		dialog.setVisible(true);
	}
}
