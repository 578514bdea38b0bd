/*
 * Moves a chosen percentage of a worksheet column's non-null cells, picked at random, into a new
 * column inserted beside it. When the new columns are property columns, they are named training
 * set and validation set. The constructor remembers the first selected column's view index and
 * builds a modal form with a percentage field and a checkbox. Split validates the field, calls
 * splitColumn, sets isSplit and disposes the dialog. splitColumn uses duplicate to create the new
 * columns, then transfers cells while keeping each cell's row index.
 */
package com.welvitix.workspace.chemicalspreadsheet.dialog;

import com.welvitix.Util;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SplitColumnDialog extends JDialog {
	private JPanel mainPanel;
	private JLabel fractionLabel;
	private JButton cancelButton;
	private JButton splitButton;
	private JPanel buttonGridPanel;
	private JPanel buttonPanel;
	private JCheckBox splitCheckBox;
	private JLabel percLabel;
	private JPanel fractionPanel;
	private JTextField fractionTextField;
	private JFrame parent;
	private PLWorksheet worksheet;
	/**
	 * View index of the column to split: the first entry of the worksheet selection, or 0 when
	 * there is no worksheet.
	 */
	private Integer selectedColumnViewIndex;

	/**
	 * Set only after a successful split, so it stays false after Cancel, closing the window or
	 * rejected input.
	 */
	private boolean isSplit;

	public SplitColumnDialog(JFrame frame) {
		this(frame, null);
	}

	public SplitColumnDialog(JFrame frame, PLWorksheet worksheet) {
		super(frame);
		this.parent = frame;
		this.worksheet = worksheet;
		if(worksheet != null) {
			// The selection must hold at least one column, because get(0) is read unconditionally.
			List<Integer> selectedColumns = worksheet.getSelection().getSelectedColumns();
			this.selectedColumnViewIndex = selectedColumns.get(0);
		} else {
			this.selectedColumnViewIndex = 0;
		}
		initGUI();
		setLocationRelativeTo(frame);
	}

	private void initGUI() {
		// Because the dialog is modal, setVisible blocks the caller until the dialog closes.
		setModal(true);
		setTitle("Split data");
		mainPanel = new JPanel();
		GridBagLayout mainPanelLayout = new GridBagLayout();
		mainPanelLayout.columnWidths = new int[] {7};
		mainPanelLayout.rowHeights = new int[] {7, 7, 7};
		mainPanelLayout.columnWeights = new double[] {0.1};
		mainPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1};
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		mainPanel.setLayout(mainPanelLayout);
		{
			fractionLabel = new JLabel();
			mainPanel.add(fractionLabel,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, GridBagConstraints.NONE,
											new Insets(10, 10, 0, 30), 0, 0));
			fractionLabel.setText("Fraction moved to a new column:");
		}
		{
			fractionPanel = new JPanel();
			FlowLayout fractionPanelLayout = new FlowLayout();
			fractionPanelLayout.setAlignment(FlowLayout.LEFT);
			mainPanel.add(fractionPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
							GridBagConstraints.NONE, new Insets(5, 15, 0, 0), 0, 0));
			fractionPanel.setLayout(fractionPanelLayout);
			{
				fractionTextField = new JTextField();
				fractionPanel.add(fractionTextField);
				// Starting percentage only; isInputValid and splitColumn re-read the field text
				// when Split is pressed.
				fractionTextField.setText("20");
				fractionTextField.setColumns(5);
			}
			{
				percLabel = new JLabel();
				fractionPanel.add(percLabel);
				percLabel.setText("%");
			}
		}
		{
			// Unchecked keeps the original column intact and splits a copy of it; checked takes
			// the cells out of the original itself.
			splitCheckBox = new JCheckBox();
			mainPanel.add(splitCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,
							GridBagConstraints.NONE, new Insets(15, 10, 20, 10), 0, 0));
			splitCheckBox.setText("Split original column");
		}
		{
			buttonPanel = new JPanel();
			FlowLayout buttonPanelLayout = new FlowLayout();
			buttonPanelLayout.setAlignment(FlowLayout.RIGHT);
			buttonPanelLayout.setAlignOnBaseline(true);
			getContentPane().add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.setLayout(buttonPanelLayout);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
			{
				buttonGridPanel = new JPanel();
				GridLayout buttonGridPanelLayout = new GridLayout(1, 2);
				buttonGridPanelLayout.setHgap(5);
				buttonGridPanelLayout.setVgap(5);
				buttonGridPanelLayout.setColumns(2);
				buttonPanel.add(buttonGridPanel);
				buttonGridPanel.setLayout(buttonGridPanelLayout);
				{
					splitButton = new JButton();
					buttonGridPanel.add(splitButton);
					splitButton.setText("Split");
					splitButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Invalid input leaves the dialog open, so the user can correct the
							// field and press Split again.
							if(isInputValid()) {
								splitColumn();
								isSplit = true;
								dispose();
							}
						}
					});
				}
				{
					cancelButton = new JButton();
					buttonGridPanel.add(cancelButton);
					cancelButton.setText("Cancel");
					cancelButton.addActionListener(new ActionListener() {

						public void actionPerformed(ActionEvent e) {
							dispose();
						}
					});
				}
			}
		}
		getRootPane().setDefaultButton(splitButton);
		pack();
	}

	public boolean isSplit() {
		return isSplit;
	}

	/**
	 * Accepts only values strictly between 0 and 100: 20 passes, while 0, 100 or -5 are rejected.
	 * A NumberFormatException from the parse is reported as not a number. Both failure paths show
	 * a message dialog owned by the parent frame and return false.
	 */
	private boolean isInputValid() {
		String title = "Input validation";
		try {
			double fraction = Util.parseDouble(fractionTextField.getText());
			if(fraction <= 0 || fraction >= 100) {
				String message = fractionTextField.getText() + " makes no sense as a fraction value to be used";
				JOptionPane.showMessageDialog(this.parent, message, title, JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			return true;
		} catch(NumberFormatException nfe) {
			String message = fractionTextField.getText() + " is not a valid number";
			JOptionPane.showMessageDialog(this.parent, message, title, JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
	}

	/**
	 * Worked insert positions for selected view index 3: when unchecked, the full copy goes to 4
	 * and the empty target column to 5; when checked, only the target is inserted, at 4.
	 * insertIndex is incremented after each insert, so the new columns stay side by side in that
	 * order.
	 */
	private void splitColumn() {
		Column sourceColumn = this.worksheet.getColumnByViewIndex(this.selectedColumnViewIndex);
		int insertIndex = this.selectedColumnViewIndex + 1;
		Column splitSourceColumn = sourceColumn;
		if(!splitCheckBox.isSelected()) {
			splitSourceColumn = duplicate(sourceColumn, true);
			if(splitSourceColumn instanceof PropertyColumn) {
				((PropertyColumn) splitSourceColumn).setPropertyName("training set");
			}
			this.worksheet.getDataModel().insertColumn(splitSourceColumn, insertIndex++);
		}

		Column splitTargetColumn = duplicate(sourceColumn, false);
		if(splitTargetColumn instanceof PropertyColumn) {
			((PropertyColumn) splitTargetColumn).setPropertyName("validation set");
		}
		this.worksheet.getDataModel().insertColumn(splitTargetColumn, insertIndex++);
		// Only non-null cells are candidates, so empty rows never move and the percentage is taken
		// of the filled cells only.
		ArrayList<Cell> sourceCells = splitSourceColumn.getAllNonNullCells();
		double fraction = Util.parseDouble(fractionTextField.getText());
		// For 12 filled cells at 20% this is round(2.4) = 2, and for 10 cells at 25% it is
		// round(2.5) = 3. Because the fraction is below 100, the count never exceeds the list
		// size, so the loop never draws from an empty list.
		int movedCellsCount = (int) Math.round((fraction / 100) * sourceCells.size());
		for(int i = 0; i < movedCellsCount; i++) {
			// Picks uniformly from the remaining candidates. Removing each pick from the list
			// means no cell is moved twice. Math.random is unseeded, so each run gives a different
			// split.
			int randomIndex = (int) Math.floor(Math.random() * sourceCells.size());
			Cell movedCell = sourceCells.remove(randomIndex);
			// Clears the source row and writes the same cell into the same row of the target, so
			// rows stay aligned between the two columns.
			splitSourceColumn.setNull(movedCell.getRowIndex());
			splitTargetColumn.setCellAt(movedCell, movedCell.getRowIndex());
		}
	}

	/**
	 * copyCells chooses between Column.copy and Column.makeEmptyCopy; both receive the worksheet's
	 * data model.
	 */
	private Column duplicate(Column sourceColumn, boolean copyCells) {
		DataModel dataModel = this.worksheet.getDataModel();
		Column targetColumn = null;
		if(copyCells) {
			targetColumn = sourceColumn.copy(dataModel, true);
		} else {
			targetColumn = sourceColumn.makeEmptyCopy(dataModel, true);
		}
		return targetColumn;
	}
}
