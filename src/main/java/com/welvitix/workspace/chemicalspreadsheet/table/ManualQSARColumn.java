/*
 * Defines a column whose values come from a regression of one modelled column against a list of
 * descriptor columns. All of these are held by model index rather than by reference. Three
 * constructors build the indices: from a list of columns, from a saved XML element, or from plain
 * indices. evaluate turns the indices back into columns on every run. It asks for confirmation
 * when data is scarce and checks for separated clusters. It then records each descriptor's range,
 * runs the regression, and fills the selected rows. toElement writes the same attributes that the
 * XML constructor reads back.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.ResourceManager;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

public class ManualQSARColumn extends QSARColumn {

	private static final long serialVersionUID = -6227766648721579441L;

	private static final Logger m_log = LogManager.getLogger(ManualQSARColumn.class);
	
	/**
	 * Stored as indices so they survive saving and copying. getExperimentalColumn and evaluate
	 * look them up in the current data model each time.
	 */
	private int modelledColIndex;
	private List<Integer> descriptorColumnIndices;
	
	private String m_procedureName;


	/**
	 * The dependents list must not be empty, since get(0) is read. A list of one gives a model
	 * with no descriptors.
	 */
	public ManualQSARColumn(DataModel tableDataModel, int modelIndex, ArrayList<Column> dependents, 
	 	String prop, String procID, String procedureName) { 
		super(tableDataModel, modelIndex, false);    
				
		m_categoryName = prop;
		m_procedureID = procID;
		m_procedureName = procedureName;

		// first dependent is the modelled column, the rest are descriptors
		modelledColIndex= dependents.get(0).getModelIndex();
		descriptorColumnIndices = new ArrayList<Integer>();
		for(int i = 1; i<dependents.size(); i++){
			descriptorColumnIndices.add(dependents.get(i).getModelIndex());
		}
	}
	
	public ManualQSARColumn(Element elementArg, File prevProjectFolder, File projectFolder, int modelIndex) { 			
		super( modelIndex, false);
		m_categoryName = elementArg.attributeValue("propertyName");
		m_procedureID =  elementArg.attributeValue("procedure");
		m_procedureName =elementArg.attributeValue("procedureName");

		// Integer.valueOf throws NumberFormatException when this attribute is missing or not a
		// whole number.
		modelledColIndex= Integer.valueOf(elementArg.attributeValue("modelledColumnIndex"));
		descriptorColumnIndices = new ArrayList<Integer>();
		// With no descriptors, toElement writes an empty string, which splits into one empty
		// token. The isEmpty check skips that token, so the list stays empty.
		String[] descColStrings= elementArg.attributeValue("descColIndices").split(",");
		for(String descColString: descColStrings){
			if (!descColString.isEmpty()) {
				descriptorColumnIndices.add(Integer.valueOf(descColString));
			}
		}
	
	}
	
	public ManualQSARColumn(DataModel tableDataModel, int modelIndex, int experimentalPropCol, List<Integer> descriptorCols, 
			String prop, String procID, String procedureName) { 
		super(tableDataModel, modelIndex, false);    
				
		m_categoryName = prop;
		m_procedureID = procID;
		m_procedureName = procedureName;

		this.modelledColIndex= experimentalPropCol;
		// The list is kept as passed in. copy and makeEmptyCopy hand over a new ArrayList so
		// copies do not share it.
		descriptorColumnIndices = descriptorCols;
	}
	
	@Override
	public int evaluate(int[] selectedRows, EvaluationProgressMonitor monitor, boolean silently) {
		m_progMon = monitor;
		// The dependents are rebuilt from the indices on each run, with the modelled column at
		// position 0 and the descriptors after it in saved order.
		m_dependents = new ArrayList<Column>();
		m_dependents.add(getDataModel().getColumnByModelIndex(modelledColIndex));
		for(Integer descrIndex : descriptorColumnIndices){
			m_dependents.add(getDataModel().getColumnByModelIndex(descrIndex));
		}
			
		Column dataColumn = m_dependents.get(0);
		// Evaluating also switches the modelled column to colour-by-value in green.
		dataColumn.setColorOption(Column.COLOR_BY_VALUE);
		dataColumn.setByValueColor(Color.GREEN);

		m_selectedRows = trimSelectionForEvaluation(selectedRows);
										
		m_regressionQuality = null;
				
		// The default is YES, so the confirmation dialog appears only with fewer than five valid
		// values. For example, 4 values prompt the user and 5 go straight on.
		int yesOrNo = JOptionPane.YES_OPTION;			
						
		// if fewer than 5 data points, give user chance to cancel 
		int validDataCount = dataColumn.countValidValuesInSelection(m_selectedRows);
				
		if (validDataCount < 5) {
			yesOrNo = JOptionPane.showConfirmDialog(null, 
					ResourceManager.getResource("IS_REGRESSION_DATA_ADEQUATE"), 
					ResourceManager.getResource("IS_REGRESSION_DATA_ADEQUATE_TITLE"),
					JOptionPane.YES_NO_OPTION);
		}
								
		if (yesOrNo == JOptionPane.YES_OPTION) {
			m_rowsUsedToDevelopQSARModel = setEligibleRows(dataColumn);
			Column scaledDataColumn = evenlySpaceData(dataColumn, m_rowsUsedToDevelopQSARModel);			
			// The same variable now holds the answer from the cluster check. A NO from either
			// question skips the whole calculation.
			yesOrNo = isDataInSeparatedClusters (scaledDataColumn, m_selectedRows);

			if (yesOrNo == JOptionPane.YES_OPTION) {
				m_modelNumber = m_tableDataModel.getNextQSARModelNumber();

				// The scaled column replaces position 0 only when evenlySpaceData returned a
				// different column from the one it was given.
				if (!scaledDataColumn.equals(dataColumn)){
					m_dependents.set(0, scaledDataColumn);
				}
			
				setSelectedCellValue(m_selectedRows, ResourceManager.getResource("PENDING"), 1);

				// These arrays are sized to the dependents, so index i lines up with
				// m_dependents.get(i). The loop starts at 1, which leaves the modelled column's
				// minimum and maximum at 0.
				m_coefficients = new double[m_dependents.size()];
				
				m_descriptorMin = new double[m_dependents.size()];
				m_descriptorMax = new double[m_dependents.size()];
				int n = m_dependents.size();
				for (int i = 1; i < n; i++) {
					Column column = m_dependents.get(i);
					m_descriptorMin[i] = column.getColumnStatistics().getDataMin();
					m_descriptorMax[i] = column.getColumnStatistics().getDataMax();
				}
										
				setSelectedCellValue(m_selectedRows, ResourceManager.getResource("CALCULATING"), 2);
				if (monitor != null) 
					monitor.setNote(ResourceManager.getResource("QSARREGRESSING")); 

				
				// The descriptor count is passed separately from the dependents list, whose first
				// entry is the modelled column.
				BestQSARs bestQSARs = calculateERMRegressionEquation(m_dependents, descriptorColumnIndices.size());
				
				setQSAREquation(bestQSARs, m_dependents);				
				evaluateQSAR(m_selectedRows);
								
				m_isEvaluating = false;

				if (monitor != null) 
					monitor.close();
				monitor = null;
							
				
				// Outliers are footnoted and reported, and the table refreshed, only when this
				// column's header is selected.
				if (isHeaderSelected()){
					reportOutliers(footnoteOutliers(m_selectedRows));
				    getDataModel().fireTableChanged();
				}										
			}
	
		}
		
		// Returns 0 on every path, including when the user declines.
		return 0;
	}
	
	
	/**
	 * Copy this data column, including all data.
	 * @return The column copy.
	 */
	@Override
	public Column copy(DataModel targetDataModel, boolean assignNewModelIndex) {
		// The copy either takes the next free index from the target model or keeps this column's
		// own index. The dependency indices are copied unchanged in both cases.
		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : getModelIndex();
		ManualQSARColumn result = new ManualQSARColumn(targetDataModel, modelIndex, modelledColIndex, 
				new ArrayList<Integer>(descriptorColumnIndices), m_categoryName, m_procedureID,
				m_procedureName);
		
		return populate(result);
	}

	/**
	 * Copy this data column without any data.
	 * @return The column copy.
	 */
	@Override
	public Column makeEmptyCopy(DataModel targetDataModel, boolean assignNewModelIndex) {
		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : getModelIndex();
		ManualQSARColumn result = new ManualQSARColumn(targetDataModel, modelIndex, modelledColIndex, 
				new ArrayList<Integer>(descriptorColumnIndices), m_categoryName, m_procedureID,
				m_procedureName);

		return populateEmptyCopy(result);
	}

	@Override
	public void updateInfo(ColumnDescriptor info) {

	}


	@Override
	public Cell createNewCell(Cell parent, Object value) {
		RegressionCell result = null;
		// Any value that is not a Double, including null, produces a RegressionCell with a null
		// value.
		if(value!=null && value instanceof Double)
			 result = new RegressionCell((Double)value, this);
		else
			result=	 new RegressionCell(null, this);

		result.setColumn(this);
		
		return result;
	}

	@Override
	public boolean canCellEvaluate(int selectedRow) {

		return true;
	}

	@Override
	public Column read(Element cell) {
		return null;
	}

	@Override
	public String getType() {
		return "manualQSAR";

	}

	@Override
	public boolean dependsOn(Column c) {
		// Dependency is tested by model index, so it holds for any column carrying the same index,
		// including one in another data model.
		return modelledColIndex == c.getModelIndex() || descriptorColumnIndices.contains(c.getModelIndex());
	}

	@Override
	public Element toElement() {
		Element column = super.toElement();
		column.addAttribute("type", getType());
		column.addAttribute("propertyName", this.m_categoryName);
		column.addAttribute("procedure", m_procedureID);
		column.addAttribute("procedureName", m_procedureName);
		column.addAttribute("modelledColumnIndex", String.valueOf(modelledColIndex));
		// The descriptor indices are joined with commas, so [3, 7] becomes "3,7" and an empty list
		// becomes "", matching what the XML constructor splits.
		String descIndices= "";
		for(Integer descColIdx: descriptorColumnIndices){
			if(descIndices.length()>0){
				descIndices += ",";
			}
			descIndices += descColIdx;
		}
		column.addAttribute("descColIndices", descIndices);
		
		column.add(cellsToElement());
		return column;
	}
	
	@Override
	public String getHeading(boolean includeSource) {
		// A user-defined heading always wins. Otherwise the category name is used, plus " (for X)"
		// when there is a parent column, giving for example "logP (for Yield)".
		if(userDefinedHeading!=null){
			return userDefinedHeading;
		}

		String heading =  m_categoryName;
		Column parentColumn = getParentColumn();
		if (parentColumn!=null){
			heading = heading + " (for " + parentColumn.getHeaderValue().toString() + ")";
		}		
			
		return heading;
	}

	@Override
	public boolean calcProgressed(int step, int total, String note) {
		return false;
	}

	
	public Column getExperimentalColumn() {
		return getDataModel().getColumnByModelIndex(modelledColIndex);
	}
}
