package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import java.util.ArrayList;
import java.util.ListIterator;
import javax.swing.JOptionPane;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoQSARColumn extends QSARColumn implements ProgressListener {
	private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);
	
	/**
	 * Each step owns a progress band starting at base and spanning thickness. The bands are
	 * contiguous: 0-5, 5-70, then five 2-wide bands ending at 80.
	 */
	private enum ProgressStep {
		SAMPLE_VALIDATION(0, 5),
		AUTO_CALCULATE      ( 5, 65),
		AUTO_MW_SCALING     (70, 2),
		AUTO_DESCRIPTOR_SQUARE  (72, 2),
		AUTO_LOG_SCALING    (74, 2),
		AUTO_DESCRIPTOR_INVERSE (76, 2),
		AUTO_DESCRIPTOR_SQRT(78, 2);
		private int base;
		private int thickness;

		private ProgressStep(int base, int thickness) {
			this.base = base;
			this.thickness = thickness;
		}

		public int getBase() {
			return base;
		}

		public int getThickness() {
			return thickness;
		}
	}
	
	private void clearPreviousResults() {
		DataModel dataModel = getDataModel();
		// drop dependents that are no longer in the view
		ListIterator<Column> depIter = m_dependents.listIterator();
		// Removal goes through the iterator so the list can shrink during traversal without a
		// ConcurrentModificationException.
		while (depIter.hasNext()) {
			Column col = depIter.next();
			int viewIndex = dataModel.convertModelIndexToSpreadsheetViewIndex(
					col.getModelIndex());
			if (viewIndex < 0) {
				// The column is not in the view, so remove it from our list.
				depIter.remove();
			}
		}
		// discard the previous coefficients
		m_coefficients = null;
	}

	private boolean validateSamples(int[] selectedDataAndTestRows, Column masterSampleColumn) {
		boolean samplesAccepted = true;
		// collects the sample cells holding more than one molecule
		ArrayList<Cell> multiMoleculeSamples = new ArrayList<Cell>();
		Column parentColumn = m_tableDataModel.getColumnByModelIndex(m_parentModelIndex);
		String note = ResourceManager.getResource("QSAR_EVALSTEP_VALIDATION");
		for (int i = 0; i < selectedDataAndTestRows.length; i++) {
			Cell parentCell = parentColumn.getCellAt(selectedDataAndTestRows[i]);
			ChemicalSample cs = parentCell.getChemicalSample();
			// The footnote goes on the master sample column's cell in the same row, not on the
			// parent cell being checked.
			if (cs.countMolecules() > 1) {
				// mark it
				multiMoleculeSamples.add(masterSampleColumn.getCellAt(selectedDataAndTestRows[i]));
			}
			// The fraction reaches 1.0 on the last row; for example, row 2 of 4 gives 0.5. An
			// empty selection skips the loop, so there is no division by zero.
			updateProgressMonitor(ProgressStep.SAMPLE_VALIDATION, (double) (i + 1) / selectedDataAndTestRows.length, note);
		}
		// The user is asked only when at least one multi-molecule sample exists; otherwise the
		// samples are accepted without a prompt.
		if (multiMoleculeSamples.size() > 0) {
			// mark them
			Footnote footnote = m_tableDataModel
					.getOrMakeFootnote(ResourceManager.getResource("QSAR_MULTI_MOL_SAMPLE"));
			for (Cell mutliMoleculeCell : multiMoleculeSamples) {
				mutliMoleculeCell.setFootnote(footnote);
			}
			int reply = JOptionPane.showConfirmDialog(Workspace.getInstance().getMainFrame(),
					ResourceManager.getResource("QSAR_MULTI_MOL_SAMPLES"), ResourceManager.getResource("WARNING_TITLE_KEY"),
					JOptionPane.YES_NO_OPTION);
			// the samples are accepted only if the user answers YES
			samplesAccepted &= (reply == JOptionPane.YES_OPTION);
		}
		return samplesAccepted;
	}

	/**
	 * Decide if calculation of this descriptor value for a given row is required
	 * @param descriptor - a descriptor column
	 * @param selectedRow - a row index
	 * @param customDescriptors - a list of custom descriptors
	 * @return true if the descriptor value is required and hasn't been calculated yet
	 */
	private boolean isCellCalculationRequired(PropertyColumn descriptor, int selectedRow, CustomDescriptors customDescriptors) {
		// A null customDescriptors makes every descriptor required.
		boolean descrRequired = customDescriptors == null  || customDescriptors.isDescriptorRequired(descriptor.getPropertyName());
		boolean descrUnknown = customDescriptors != null && ! customDescriptors.isKnownDescriptor(descriptor.getPropertyName()); 
		// A null cell means the value is not calculated yet, so existing values are never
		// recomputed.
		return  (descrRequired || descrUnknown) && (descriptor.getCellAt(selectedRow) == null);
	}
	
	/**
	 * Get indices of rows where a certain custom descriptor's value should be calculated
	 * @param descriptor
	 * @param selectedRows
	 * @param customDescriptors
	 * @return array of row indices 
	 */
	private int[] getRowsToEvaluate(PropertyColumn descriptor, int[] selectedRows, CustomDescriptors customDescriptors) {
		int[] result; 
		boolean descrRequired = customDescriptors == null  || customDescriptors.isDescriptorRequired(descriptor.getPropertyName());
		boolean descrUnknown = customDescriptors != null && ! customDescriptors.isKnownDescriptor(descriptor.getPropertyName());
		ArrayList<Integer> indicesList = new ArrayList<Integer>();
		// This is the same rule as isCellCalculationRequired applied to all selected rows. Result
		// order follows selectedRows.
		if (descrRequired || descrUnknown) {  
			for (int i = 0; i < selectedRows.length; i++) {
				if (descriptor.getCellAt(selectedRows[i]) == null) {
					indicesList.add(selectedRows[i]);
				}
			}
			if ( descrUnknown) {
				m_log.warn(String.format("!!! Unknown descriptor '%s', it will be calculated and used", descriptor.getPropertyName()));
			}
		}
		
		// When no row qualifies, the result is an empty array rather than null.
		result  = new int[indicesList.size()];
		for (int i=0; i< result.length; i++) {
			result[i] = indicesList.get(i);
		}
		return result;
	}

}
