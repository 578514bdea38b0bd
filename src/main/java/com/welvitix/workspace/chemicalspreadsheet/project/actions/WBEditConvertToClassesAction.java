/*
 * Turns one spreadsheet column into a new class column, inserts it just to the right of the source
 * column and records the change as one undoable step. The source column is either set beforehand
 * with setTargetColumn or, when none is set, taken from the first fully selected column for a
 * single run. actionPerformed scans the column's cells and counts numeric values, 0/1 values and
 * string values, then picks a path from their fractions. Mostly text or mostly 0/1 opens a
 * TextClassificationDialog that maps groups of text entries to class names. Mostly numeric data
 * opens a histogram-based ClassificationDialog that splits values into NEGATIVE and POSITIVE by
 * two thresholds, and mixed data only shows a message.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.TextClassificationDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.ClassCell;
import com.welvitix.workspace.chemicalspreadsheet.table.ClassColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.cheminfospreadsheet.ClassificationDialog;
import com.welvitix.workspace.md.analysis.Histogram;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * The Class WBEditConvertToClassesAction.
 */
public class WBEditConvertToClassesAction extends PLUndoableAction {

	/** The m_log. */
	private static Logger m_log = LogManager
			.getLogger(WBEditConvertToClassesAction.class);

	/** The Constant FRACTION_TRESHOLD. */
	private static final double FRACTION_TRESHOLD = 0.85;

	/** The m_parent window. */
	private WorkspaceMainFrame m_parentWindow;

	/** The target column */
	private Column tc;

	/**
	 * Instantiates a new wB edit convert to classes action.
	 * 
	 * @param parentWindow
	 *            the parent window
	 * @param labelKey
	 *            the label key
	 * @param tooltipKey
	 *            the tooltip key
	 */
	public WBEditConvertToClassesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Sets the target of this action
	 * 
	 * @param targetColumn
	 */
	public void setTargetColumn(Column targetColumn) {
		// A target set here stays in place across runs until it is replaced; only a target taken
		// from the selection is cleared when a run ends.
		this.tc = targetColumn;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		// Records whether tc was filled from the selection, so the finally block can clear it,
		// including after early returns or exceptions.
		boolean targetFromSelection = false;

		try {
			MDIChildWindow window = m_parentWindow.getActiveChildWindow();
			if (window != null && window instanceof ProjectWindow) {

				Component c = ((ProjectWindow) window).getActiveTab();
				if (c instanceof PLWorksheet) {
					PLWorksheet wb = (PLWorksheet) c;
					// The snapshot is taken before the new column is inserted and is dropped if no
					// class column is produced.
					Document copy = wb.createDocumentForUndo();

					Column[] selcols = null;
					// With no target set, the first fully selected column is used. It is stored in
					// the field for this run only and cleared when the run ends.
					if (tc == null) {
						selcols = wb.getFullySelectedColumns();
						tc = selcols[0];
						targetFromSelection = true;
					}

					int valueCount = 0;
					int zeroOneCount = 0;
					int stringCount = 0;
					Histogram histogram = new Histogram();
					Set<String> textEntries = new LinkedHashSet<String>();
					for (int i = 0; i < tc.getSize(); i++) {
						Cell cell = tc.getCellAt(i);
						if (cell == null)
							continue;

						// A cell holding a number counts as a value even if it also has text, and
						// that non-empty text is still collected so 0/1 columns can be classified
						// by text.
						Double value = cell.getDouble();
						Object obj = cell.getValue();
						String text = cell.getText();

						if (value != null) {
							histogram.addValue(value);
							valueCount++;
							// value is a Double, so == unboxes it and compares numerically; 0.0
							// and 1.0 both count.
							if (value == 0 || value == 1)
								zeroOneCount++;
							if (text != null && text.length() > 0)
								textEntries.add(text);

						} else if (obj != null && obj instanceof String) {
							stringCount++;
							if (text != null && text.length() > 0)
								textEntries.add(text);
						}
					}

					// The counts stay at zero only when every cell is null or has neither a number
					// nor a String value; returning here also avoids dividing by zero below.
					if (valueCount + stringCount == 0) {

						String message = ResourceManager.getResource("WBEDITCONVERTTOCLASSES_NODATA");
						JOptionPane.showMessageDialog(m_parentWindow, message,
								ResourceManager.getResource("WBEDITCONVERTTOCLASSES"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}

					// Example: 18 strings and 2 numbers give a stringFraction of 0.9, which is
					// over 0.85, so the text path runs; 10 values that are all 0 or 1 give a
					// zeroOneFraction of 1.0, which also takes the text path even though
					// valueFraction is 1.0 as well.
					double stringFraction = ((double) stringCount) / (stringCount + valueCount);
					double valueFraction = ((double) valueCount) / (stringCount + valueCount);
					double zeroOneFraction = ((double) zeroOneCount) / (stringCount + valueCount);

					ClassColumn classColumn = null;
					// The text test is checked first, so a column of 0/1 flags is classified by
					// its text entries rather than by histogram.
					if (stringFraction >= FRACTION_TRESHOLD || zeroOneFraction >= FRACTION_TRESHOLD) {
						TextClassificationDialog dlg = new TextClassificationDialog(m_parentWindow, textEntries);
						dlg.setVisible(true);
						if (dlg.isCancelled())
							return;

						Map<Set<String>, String> classification = dlg.getClassification();

						// Class names come from the map's values in its iteration order, and a
						// name assigned to several text groups appears more than once.
						String[] classes = classification.values().toArray(new String[classification.size()]);
						classColumn = new ClassColumn(wb.getDataModel(), wb.getDataModel().getNextModelIndex(), classes,
								wb.getSubType() == ProjectLeaderDocument.SubType.QSAR);

						for (int i = 0; i < tc.getSize(); i++) {
							Cell cell = tc.getCellAt(i);
							if (cell == null)
								continue;

							String text = cell.getText();
							if (text == null)
								continue;

							String className = null;
							// If a text belongs to several groups, the group iterated last wins; a
							// text in no group gets no class cell.
							for (Set<String> entrySet : classification.keySet()) {
								if (entrySet.contains(text))
									className = classification.get(entrySet);
							}

							if (className != null) {
								ClassCell classCell = new ClassCell(className);
								classColumn.setCellAt(classCell, i);
							}
						}

					} else if (valueFraction >= FRACTION_TRESHOLD) {

						// The histogram is built with its own computed step before the dialog
						// displays it for picking thresholds.
						histogram.calculateHistogram(histogram.calculateStep());

						ClassificationDialog dlg = new ClassificationDialog(m_parentWindow, histogram);
						dlg.setVisible(true);
						if (dlg.isCancelled())
							return;
						// Index 0 is the class for values below the low threshold, and index 1 is
						// the class for values above the high threshold.
						String[] classes = new String[] { "NEGATIVE", "POSITIVE" };
						classColumn = new ClassColumn(wb.getDataModel(), wb.getDataModel().getNextModelIndex(), classes,
								wb.getSubType() == ProjectLeaderDocument.SubType.QSAR);

						double lowTresholdValue = dlg.getLowTreshold();
						double highTresholdValue = dlg.getHighTreshold();

						for (int i = 0; i < tc.getSize(); i++) {
							Cell cell = tc.getCellAt(i);
							if (cell == null)
								continue;

							Double value = cell.getDouble();
							if (value == null)
								continue;

							String className = null;
							// Example: with low 2 and high 5, the value 1.5 becomes NEGATIVE, 6
							// becomes POSITIVE, and 3 (or exactly 2 or 5) gets a ClassCell with a
							// null name.
							if (value < lowTresholdValue)
								className = classes[0];
							else if (value > highTresholdValue)
								className = classes[1];

							ClassCell classCell = new ClassCell(className);
							classColumn.setCellAt(classCell, i);
						}
					} else {

						String message = ResourceManager.getResource("WBEDITCONVERTTOCLASSES_MESSDATA");
						JOptionPane.showMessageDialog(m_parentWindow, message,
								ResourceManager.getResource("WBEDITCONVERTTOCLASSES"), JOptionPane.INFORMATION_MESSAGE);
					}

					if (classColumn != null) {
						// The new column reuses the source heading and goes to the view position
						// right after the source column, which is converted from the source's
						// model index.
						classColumn.setUserDefinedHeading(tc.getHeading(true));

						int viewIndex = wb.getDataModel().convertModelIndexToSpreadsheetViewIndex(tc.getModelIndex());
						wb.getDataModel().insertColumn(classColumn, viewIndex + 1);

						// The undo entry uses the snapshot taken before insertion and is labelled
						// with the WBEDITCONVERTTOCLASSES resource.
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
								new WBUndoableEdit(ResourceManager.getResource("WBEDITCONVERTTOCLASSES"), wb, copy)));

						wb.resizeAndRepaint();
					}
				}
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		} finally {
			// This runs on every exit, including the returns for no data and for a cancelled
			// dialog.
			if (targetFromSelection)
				tc = null;
		}
		m_log.trace("actionPerformed() --> End");
	}

	public boolean canUndo() {
		return true;
	}

	/**
	 * Only traces entry and exit; the document snapshot for this action reaches the undo manager
	 * inside the WBUndoableEdit posted by actionPerformed.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}

}
