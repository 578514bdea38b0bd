package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.KnownProcedures;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import java.util.ArrayList;
import java.util.Iterator;
import org.dom4j.Element;

/**
 * A QSAR column whose cells are RegressionCells built from dependent descriptor columns with
 * coefficients, descriptor ranges and partial F values. It can be copied in full or as an empty
 * shell, and written to XML.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener {
	/**
	 * the array of potential descriptor columns, which are ids for dependent or
	 * primary columns in the parent class
	 */
	protected ArrayList m_dependentIds;
	/**
	 * whether an existing electronic structure is used
	 */
	private boolean m_previouslyPreconditioned = false;
	private String m_procedureName;
	private String m_propertyName;
	/**
	 * keeps track of whether this is a water model
	 */
	private boolean m_waterModel = false;
	/**
	 * did this have the best total regression in its set of models?
	 */
	private boolean m_bestTotalRegression = false;

	@Override
	public Column copy(DataModel dataModel, boolean assignNewModelIndex) {
		// A null model means the copy lives in this column's own model. Any other model is first
		// resized to this model's row count, before the dependents are copied into it.
		if (dataModel == null) {
			dataModel = m_tableDataModel;
		} else {
			dataModel.setRowCount(m_tableDataModel.getRowCount());
		}
		int newModelIndex = assignNewModelIndex ? dataModel.getNextModelIndex() : getModelIndex();
		AutoQSARColumn copy = new AutoQSARColumn(dataModel, newModelIndex, addSelectionCheckbox);
		copy.m_categoryID = m_categoryID;
		copy.m_categoryName = m_categoryName;
		copy.m_propertyName = m_propertyName;
		copy.m_procedureID = m_procedureID;
		copy.m_procedureName = m_procedureName;
		copy.m_dataTransformedBy = m_dataTransformedBy;
		// The footnote is shared as-is within the same model. In another model it is looked up or
		// made there by its text, so the header never points at a footnote owned by a different
		// model.
		if (copy.headerCell != null) { // make a new footnote in the right model
			Footnote f = headerCell.getFootnote();
			if (f != null) {
				if (dataModel != m_tableDataModel) { // need to get a new footnote
					String text = f.getText();
					f = dataModel.getOrMakeFootnote(text);
				}
				copy.headerCell.setFootnote(f);
			}
		}
		// Descriptor ranges and partial F values are copied only when dependents exist. Without
		// dependents they stay unset in the copy.
		if (m_dependents != null) {
			if (m_coefficients != null) {
				copy.m_dependents = new ArrayList();
				copy.m_coefficients = new double[m_coefficients.length];
				// Bounded by the shorter of the two so that a mismatch in length cannot index past
				// either one. A dependent is kept only if its coefficient is non-zero and it is
				// not null. The copy's dependent list is packed in order, but each coefficient
				// keeps its original index, with 0 left at dropped positions. For example, with
				// coefficients {2, 0, 5} the copy holds 2 dependents and the coefficients {2, 0,
				// 5}.
				int n = Math.min(m_coefficients.length, m_dependents.size());
				for (int row = 0; row < n; ++row) {
					double coeff = m_coefficients[row];
					if (coeff != 0) {
						Column oldDependent = (Column) m_dependents.get(row);
						if (oldDependent != null) {
							Column newDependent = oldDependent.copy(dataModel);
							copy.m_dependents.add(newDependent);
							copy.m_coefficients[row] = coeff;
						}
					}
				}
			} else {
				copy.m_dependents = new ArrayList(m_dependents.size());
				int n = m_dependents.size();
				for (int row = 0; row < n; ++row) {
					Column oldDependent = (Column) m_dependents.get(row);
					if (oldDependent != null) {
						Column newDependent = oldDependent.copy(dataModel);
						copy.m_dependents.add(newDependent);
					}
				}
			}
			if (m_descriptorMin != null && m_descriptorMax != null) {
				copy.m_descriptorMin = new double[m_descriptorMin.length];
				copy.m_descriptorMax = new double[m_descriptorMax.length];
				int n = m_descriptorMin.length;
				for (int row = 0; row < n; ++row) {
					copy.m_descriptorMin[row] = m_descriptorMin[row];
					copy.m_descriptorMax[row] = m_descriptorMax[row];
				}
			}
			if (m_partialFs != null) {
				copy.m_partialFs = new double[m_partialFs.length];
				int n = m_partialFs.length;
				for (int row = 0; row < n; ++row) {
					copy.m_partialFs[row] = m_partialFs[row];
				}
			}
		}
		// Training rows, selected rows, the best-QSAR method, the best-regression flag and the
		// model number are carried over only by this full copy. makeEmptyCopy leaves them out.
		if (m_rowsUsedToDevelopQSARModel != null) {
			copy.m_rowsUsedToDevelopQSARModel = new int[m_rowsUsedToDevelopQSARModel.length];
			System.arraycopy(m_rowsUsedToDevelopQSARModel, 0, copy.m_rowsUsedToDevelopQSARModel, 0,
					m_rowsUsedToDevelopQSARModel.length);
		}
		if (m_selectedRows != null) {
			copy.m_selectedRows = new int[m_selectedRows.length];
			System.arraycopy(m_selectedRows, 0, copy.m_selectedRows, 0, m_selectedRows.length);
		}
		if (m_dependentIds != null) {
			copy.m_dependentIds = (ArrayList) m_dependentIds.clone();
		}
		if (m_regressionQuality != null) {
			copy.m_regressionQuality = m_regressionQuality.copy();
		}
		if (m_defaultFormat == null) {
			// This sets the source's own format lazily as a side effect, so the source is changed
			// by being copied.
			m_defaultFormat = getDefaultFormattingAttrs();
		}
		copy.setDefaultFormattingAttrs(m_defaultFormat.copy());
		copy.m_fixedSeed = m_fixedSeed;
		copy.m_waterModel = m_waterModel;
		copy.m_previouslyPreconditioned = m_previouslyPreconditioned;
		if (m_testDataColumn != null) {
			copy.m_testDataColumn = (PropertyColumn) m_testDataColumn.copy(dataModel);
			// the original test data column is given the copy's parent model index
			m_testDataColumn.setParentModelIndex(copy.m_parentModelIndex);
		}
		if (m_chemicalSampleSpace != null) {
			copy.m_chemicalSampleSpace = m_chemicalSampleSpace.copy();
		}
		copy.m_methodUsedToDetermineBestQSARs = m_methodUsedToDetermineBestQSARs;
		copy.m_bestTotalRegression = m_bestTotalRegression;
		copy.m_modelNumber = m_modelNumber;

		return populate(copy);
	}

	/**
	 * Make a copy of me with empty copies of the dependent columns
	 * 
	 * @param dataModel
	 *            the data model to use, or null for this column's own
	 * @param assignNewModelIndex
	 *            whether the copy gets a new model index
	 * 
	 * @return a copy of myself
	 */
	@Override
	public Column makeEmptyCopy(DataModel dataModel, boolean assignNewModelIndex) {
		if (dataModel == null) {
			dataModel = m_tableDataModel;
		} else {
			dataModel.setRowCount(m_tableDataModel.getRowCount());
		}
		int newModelIndex = assignNewModelIndex ? dataModel.getNextModelIndex() : getModelIndex();
		AutoQSARColumn copy = new AutoQSARColumn(dataModel, newModelIndex, addSelectionCheckbox);
		copy.m_categoryID = m_categoryID;
		copy.m_categoryName = m_categoryName;
		copy.m_propertyName = m_propertyName;
		copy.m_procedureID = m_procedureID;
		copy.m_procedureName = m_procedureName;
		copy.m_dataTransformedBy = m_dataTransformedBy;
		if (copy.headerCell != null) // make a new footnote in the right model
		{
			Footnote f = headerCell.getFootnote();
			if (f != null) {
				if (dataModel != m_tableDataModel) { // need to get a new footnote
					String text = f.getText();
					f = dataModel.getOrMakeFootnote(text);
				}
				copy.headerCell.setFootnote(f);
			}
		}
		if (m_dependents != null) {
			if (m_coefficients != null) {
				copy.m_dependents = new ArrayList();
				copy.m_coefficients = new double[m_coefficients.length];
				int n = m_coefficients.length;
				for (int row = 0; row < n; ++row) {
					double coeff = m_coefficients[row];
					// Dependents with a zero coefficient are dropped from the empty copy too. Each
					// kept one becomes an empty copy in the target model.
					if (coeff != 0) {
						Column newDependent = (Column) m_dependents.get(row);
						copy.m_dependents.add(newDependent.makeEmptyCopy(dataModel));
						copy.m_coefficients[row] = coeff;
					}
				}
			} else {
				copy.m_dependents = new ArrayList(m_dependents.size());
				int n = m_dependents.size();
				for (int row = 0; row < n; ++row) {
					Column newDependent = (Column) m_dependents.get(row);
					copy.m_dependents.add(newDependent.makeEmptyCopy(dataModel));
				}
			}
			if (m_descriptorMin != null && m_descriptorMax != null) {
				copy.m_descriptorMin = new double[m_descriptorMin.length];
				copy.m_descriptorMax = new double[m_descriptorMax.length];
				int n = m_descriptorMin.length;
				for (int row = 0; row < n; ++row) {
					copy.m_descriptorMin[row] = m_descriptorMin[row];
					copy.m_descriptorMax[row] = m_descriptorMax[row];
				}
			}
			if (m_partialFs != null) {
				copy.m_partialFs = new double[m_partialFs.length];
				int n = m_partialFs.length;
				for (int row = 0; row < n; ++row) {
					copy.m_partialFs[row] = m_partialFs[row];
				}
			}
		}
		if (m_dependentIds != null) {
			copy.m_dependentIds = (ArrayList) m_dependentIds.clone();
		}
		if (m_regressionQuality != null) {
			copy.m_regressionQuality = m_regressionQuality.copy();
		}
		if (m_defaultFormat == null) {
			m_defaultFormat = getDefaultFormattingAttrs();
		}
		copy.setDefaultFormattingAttrs(m_defaultFormat.copy());
		copy.m_fixedSeed = m_fixedSeed;
		copy.m_waterModel = m_waterModel;
		copy.m_previouslyPreconditioned = m_previouslyPreconditioned;
		if (m_testDataColumn != null) {
			copy.m_testDataColumn = (PropertyColumn) m_testDataColumn.copy(dataModel);
			// the original test data column is given the copy's parent model index
			m_testDataColumn.setParentModelIndex(copy.m_parentModelIndex);
		}
		if (m_chemicalSampleSpace != null) {
			copy.m_chemicalSampleSpace = m_chemicalSampleSpace.copy();
		}
		return populateEmptyCopy(copy);
	}

	/**
	 * Sets the parent model index of this column and passes it on to the
	 * dependents after the first whose parent is not a part column.
	 * 
	 * @param parentModelIndex
	 *            The model index to give the parent of this class
	 */
	@Override
	public void setParentModelIndex(int parentModelIndex) {

		super.setParentModelIndex(parentModelIndex);
		if (m_dependents != null && m_dependents.size() > 0) {
			// Starts at index 1, so the first dependent never gets the new index here. Only
			// dependents whose parent is not a PartColumn are updated.
			for (int i = 1; i < m_dependents.size(); i++) {
				Column c = (Column) m_dependents.get(i);
				Column dependentParent = c.getParentColumn();
				if (!(dependentParent instanceof PartColumn)) {
					c.setParentModelIndex(m_parentModelIndex);
				}
			}
		}
	}

	/**
	 * Create a new cell with the given value as its contents.
	 * 
	 * @param parent the parent cell for this new cell
	 * @param value  the value for the cell
	 * @return a new RegressionCell bound to this column
	 */
	@Override
	public Cell createNewCell(Cell parent, Object value) {

		RegressionCell result;
		// A null or non-Double value gives a cell with no value instead of failing.
		if (value != null && (value instanceof Double)) {
			result = new RegressionCell((Double) value, this);
		} else {
			result = new RegressionCell(null, this);
		}
		result.setColumn(this);
		return result;
	}

	
	@Override
	public boolean canCellEvaluate(int selectedRow) {

		// Every row is reported as evaluable, whatever its index.
		boolean retval = true;
		return retval;
	}
	
	
	/**
	 * Builds a text description of this QSAR column: procedure, environment,
	 * test data column, equation, regression quality and column statistics.
	 * 
	 * @return the description text
	 */
	@Override
	public String getDescription() {
		StringBuffer result = new StringBuffer();
		result.append(ResourceManager.getResource("PROPERTY")); //$NON-NLS-1$
		result.append(" "); //$NON-NLS-1$
		result.append(ResourceManager.getResource("QSAR")); //$NON-NLS-1$
		result.append("\n"); //$NON-NLS-1$
		result.append(ResourceManager.getResource("PROCEDURE")); //$NON-NLS-1$
		result.append(" "); //$NON-NLS-1$
		result.append(m_procedureID);
		result.append("\n"); //$NON-NLS-1$
		// For quantum QSAR categories the parent column must be non-null, since its name is read
		// with no null check.
		if (KnownProcedures.isQuantumQSAR(m_categoryID)) {
			Column parentColumn = getParentColumn();
			String parentName = parentColumn instanceof PropertyColumn ? ((PropertyColumn) parentColumn).getPropertyName()
					: parentColumn.getName();
			result.append(ResourceManager.getResource("PRECONDITIONING_PROCEDURE")); //$NON-NLS-1$
			result.append(" "); //$NON-NLS-1$
			result.append(parentName);
			result.append("\n"); //$NON-NLS-1$
		}
		if (m_waterModel) {
			result.append(ResourceManager.getResource("QSAR_IN_WATER")); //$NON-NLS-1$
		} else {
			result.append(ResourceManager.getResource("QSAR_IN_VACUUM")); //$NON-NLS-1$
		}
		result.append("\n"); //$NON-NLS-1$
		if (m_testDataColumn != null) {
			result.append(ResourceManager.getResource("TEST_DATA_COLUMN")); //$NON-NLS-1$
			result.append(" "); //$NON-NLS-1$
			result.append(m_testDataColumn.getHeading(true));
			result.append("\n"); //$NON-NLS-1$
		}
		result.append(ResourceManager.getResource("EQUATION")); //$NON-NLS-1$
		result.append(" "); //$NON-NLS-1$
		// No line break follows the equation. The regression quality text is appended directly
		// after it.
		result.append(buildExpression());

		if (m_regressionQuality != null) {
			result.append(m_regressionQuality.getDescription());
		}

		// Statistics are recomputed on every call, so the description shows the current cell
		// values.
		ColumnStatistics columnStatistics = refreshColumnStatistics();
		if (columnStatistics != null) {
			result.append(columnStatistics.getDescriptionText());
		}
		return result.toString();
	}

	/**
	 * Get the <code>ColumnStatistics</code> for this column. Create it first if
	 * necessary.
	 * 
	 * @return the ColumnStatistics instance for this column.
	 */
	public ColumnStatistics refreshColumnStatistics() {

		// One instance is reused and re-initialised from this column on each call, rather than
		// replaced.
		if (columnStatistics == null) {
			columnStatistics = new ColumnStatistics(this);
		} else {
			columnStatistics.init(this);
		}
		return columnStatistics;
	}

	@Override
	public Element toElement() {
		Element column = super.toElement();

		column.addAttribute("type", getType()); //$NON-NLS-1$
		// Fixed format marker written with every column. A reader of this XML can tell layouts
		// apart by it.
		column.addAttribute("version", String.valueOf(3)); //$NON-NLS-1$
		column.addAttribute("qsar", m_categoryID); //$NON-NLS-1$
		column.addAttribute("qsarName", m_categoryName); //$NON-NLS-1$
		column.addAttribute("propertyName", m_propertyName); //$NON-NLS-1$
		column.addAttribute("procedure", m_procedureID); //$NON-NLS-1$
		column.addAttribute("procedureName", m_procedureName); //$NON-NLS-1$
		column.addAttribute("dataTransformedBy", m_dataTransformedBy); //$NON-NLS-1$
		column.addAttribute("methodUsedToDetermineBestQSARs", m_methodUsedToDetermineBestQSARs); //$NON-NLS-1$

		// Container elements are always written, even when their arrays are null. An empty
		// container therefore means "none".
		Element dependents = column.addElement("dependents"); //$NON-NLS-1$
		if (m_dependents != null) {
			for (Iterator dependentIterator = m_dependents.iterator(); dependentIterator.hasNext();) {
				// A dependentColumn element is added for every entry, even a null one or one that
				// throws. This keeps the element count equal to the dependents list size, so
				// positions still line up with the coefficients written below. A failing dependent
				// leaves an empty element and is only logged.
				Element col = dependents.addElement("dependentColumn"); //$NON-NLS-1$
				try {
					Column dep = (Column) dependentIterator.next();
					if (col != null && dep != null) {
						col.add(dep.toElement());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} // for
		}
		Element coefficients = column.addElement("coefficients"); //$NON-NLS-1$
		if (m_coefficients != null) {
			for (int i = 0; i < m_coefficients.length; i++) {
				Element coef = coefficients.addElement("coef"); //$NON-NLS-1$
				coef.addAttribute("value", Double.toString(m_coefficients[i])); //$NON-NLS-1$
			}
		}
		Element descriptorMin = column.addElement("descriptorMin"); //$NON-NLS-1$
		if (m_descriptorMin != null) {
			for (int i = 0; i < m_descriptorMin.length; i++) {
				Element descrMin = descriptorMin.addElement("descriptMin"); //$NON-NLS-1$
				descrMin.addAttribute("value", Double.toString(m_descriptorMin[i])); //$NON-NLS-1$
			}

		}
		Element descriptorMax = column.addElement("descriptorMax"); //$NON-NLS-1$
		if (m_descriptorMax != null) {
			for (int i = 0; i < m_descriptorMax.length; i++) {
				Element descrMax = descriptorMax.addElement("descriptMax"); //$NON-NLS-1$
				descrMax.addAttribute("value", Double.toString(m_descriptorMax[i])); //$NON-NLS-1$
			}

		}
		Element partialFs = column.addElement("partialFs"); //$NON-NLS-1$
		if (m_partialFs != null) {
			for (int i = 0; i < m_partialFs.length; i++) {
				Element partialF = partialFs.addElement("partFs"); //$NON-NLS-1$
				partialF.addAttribute("value", Double.toString(m_partialFs[i])); //$NON-NLS-1$
			}

		}
		column.add(cellsToElement());

		if (m_testDataColumn != null) {
			Element preconditioningColumn = column.addElement("testDataColumn"); //$NON-NLS-1$
			preconditioningColumn.add(m_testDataColumn.toElement());
		}

		if (m_cvPredictionColumn != null) {
			// Only the model index of the prediction and error columns is stored, not their
			// contents. They must be found again by that index when read.
			column.addAttribute("predictionColumnModelIndex", Integer.toString(m_cvPredictionColumn.getModelIndex())); //$NON-NLS-1$
		}
		if (m_errorColumn != null) {
			column.addAttribute("errorColumnModelIndex", Integer.toString(m_errorColumn.getModelIndex())); //$NON-NLS-1$
		}
		Element rowsUsedToDevelopQSARModel = column.addElement("rowsUsedToDevelopQSARModel"); //$NON-NLS-1$
		if (m_rowsUsedToDevelopQSARModel != null) {
			for (int i = 0; i < m_rowsUsedToDevelopQSARModel.length; i++) {
				Element rsquared = rowsUsedToDevelopQSARModel.addElement("row"); //$NON-NLS-1$
				rsquared.addAttribute("value", Integer.toString(m_rowsUsedToDevelopQSARModel[i])); //$NON-NLS-1$
			}

		}
		// The seed attribute is left out when no seed is set.
		if (m_fixedSeed != null) {
			column.addAttribute("fixedSeed", Long.toString(m_fixedSeed.longValue())); //$NON-NLS-1$
		}
		column.addAttribute("waterModel", Boolean.toString(m_waterModel)); //$NON-NLS-1$
		// The preconditioning flag is stored under this attribute name, not the field's name.
		column.addAttribute("useExistingElectronicStructure", Boolean.toString(m_previouslyPreconditioned));
		column.addAttribute("modelNumber", Integer.toString(m_modelNumber));
		if (m_chemicalSampleSpace != null) {
			column.add(m_chemicalSampleSpace.toElement());
		}
		if (m_regressionQuality != null) {
			Element regressionQuality = column.addElement("regressionQuality");
			if (regressionQuality != null) {
				regressionQuality.add(m_regressionQuality.toElement());
			}
		}
		return column;
	}

	/**
	 * Reading from an element is not supported here.
	 * 
	 * @param e
	 *            The Column element
	 * 
	 * @return always null
	 */
	@Override
	public Column read(Element e) {
		// This column type cannot be rebuilt from XML here. Callers must handle the null result.
		return null;
	}
}
