/*
 * Turns a numeric spreadsheet column into class labels. actionPerformed records the selected
 * column and document, then runs DataColumnAnalysisWorker, which calls back doneSuccessfully with
 * the converted values or failed with the error. On success a histogram of the numbers is shown in
 * ClassificationDialog, and the chosen thresholds fill a new CLASSIFIED column, after which the
 * document is saved.
 */
package com.welvitix.workspace.cheminfospreadsheet.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsDocument;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsWindow;
import com.welvitix.workspace.cheminfospreadsheet.ClassificationDialog;
import com.welvitix.workspace.cheminfospreadsheet.DataClass;
import com.welvitix.workspace.cheminfospreadsheet.DataColumn;
import com.welvitix.workspace.cheminfospreadsheet.DataColumnAnalysisWorker;
import com.welvitix.workspace.cheminfospreadsheet.DataColumnType;
import com.welvitix.workspace.cheminfospreadsheet.DataModel;
import com.welvitix.workspace.md.analysis.Histogram;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 *  Classification by bounds dialogs, call Histogram dialog, then classify on threshold values
 *  
 */
public class CISARClassifyAction extends CACheAction implements DataColumnAnalysisWorker.PostProcessor {
	private WorkspaceMainFrame m_parentWindow;
	/**
	 * Set in actionPerformed and read by the worker callbacks, so each run replaces the previous
	 * run's column and document.
	 */
	private DataColumn selectedColumn;
	private ChemInformaticsDocument ciDocument;

	public CISARClassifyAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		MDIChildWindow mdiWindow = m_parentWindow.getActiveChildWindow();
		if (mdiWindow != null && mdiWindow instanceof ChemInformaticsWindow) {
			selectedColumn = ((ChemInformaticsWindow) mdiWindow).getWorksheet().getSelectedDataColumn();
			ciDocument = (ChemInformaticsDocument) mdiWindow.getDocument();
			if (selectedColumn != null) {
				DataColumnAnalysisWorker worker = new DataColumnAnalysisWorker(m_parentWindow, selectedColumn, this);
				worker.execute();
			} else {
				// No column selected: the user is informed and no worker starts.
				String message = ResourceManager.getString("CI_CLASSIFY_NO_SELECTION");
				JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	@Override
	public void doneSuccessfully(Object[] convertedData, int numericDataCount) {
		// At least 100 numeric values are needed; with 99 the user only gets a message quoting
		// that count.
		if (numericDataCount < 100) {
			String message = ResourceManager.getMessage("CI_CLASSIFY_TOO_FEW", String.valueOf(numericDataCount));
			JOptionPane.showMessageDialog(m_parentWindow, message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
		} else {
			Histogram histogram = new Histogram();
			// Only Number entries feed the histogram; non-numeric converted values are skipped.
			for (int i = 0; i < convertedData.length; i++) {
				if (convertedData[i] instanceof Number) {
					histogram.addValue(((Number) convertedData[i]).doubleValue());
				}
			}
			histogram.calculateHistogram(histogram.calculateStep());
			ClassificationDialog dialog = new ClassificationDialog(m_parentWindow, histogram);
			dialog.setVisible(true);
			// A cancelled dialog leaves the data model untouched.
			if (!dialog.isCancelled()) {
				DataModel dataModel = ciDocument.getDataModel();
				double lowTreshold = dialog.getLowTreshold();
				double highTreshold = dialog.getHighTreshold();

				String columnName = String.format("%s classified", selectedColumn.getName());
				int columnIndex = dataModel.createDataColumn(columnName, DataColumnType.CLASSIFIED);
				int convertedDataIndex = 0;
				for (int row = 0; row < selectedColumn.getDataCount(); row++) {
					Object sourceValue = selectedColumn.getValueAt(row);
					if (sourceValue != null) {
						Object convertedValue = convertedData[convertedDataIndex++]; // Null values not included
						// Rows whose value did not convert to a number leave the new column's cell
						// unset.
						if (convertedValue instanceof Number) {
							// Values from the low to the high threshold inclusive stay GREYZONE;
							// with thresholds 5 and 10, 4 gets the low class, 10 stays GREYZONE
							// and 11 gets the high class.
							DataClass dataClass = DataClass.GREYZONE;
							double numericValue = ((Number) convertedValue).doubleValue();
							if (numericValue < lowTreshold) {
								dataClass = dialog.getLowValueClass();
							} else if (numericValue > highTreshold) {
								dataClass = dialog.getHighValueClass();
							}
							dataModel.setValueAt(row, columnIndex, dataClass);
						}
					}
				}
				// Listeners are told of the new column once, after all rows are written and before
				// the document is saved.
				dataModel.fireNewContent();
				try {
					ciDocument.save();
				} catch (IOException ioe) {
					String message = ResourceManager.getString("CI_SAVE_ERROR");
					new AWTExceptionHandler().handle(m_parentWindow,
							ioe, getLabel(), message);
				}
			}
		}
	}

	@Override
	public void failed(Exception ee) {
		String message = ResourceManager.getString("CI_CLASSIFY_EXCEPTION");
		new AWTExceptionHandler().handle(m_parentWindow,
				ee, getLabel(), message);
	}
}
