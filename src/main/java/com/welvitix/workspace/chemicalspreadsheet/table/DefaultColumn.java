/*
 * A placeholder column of type "default" that holds no evaluated content. Evaluation returns 0,
 * cell creation and reading return null, sorting yields null or an empty map, and setCellAt only
 * logs. Copies either reuse this column's model index or take the target model's next one, then
 * let Column's populate helpers fill them. toElement adds type, version and cell data to the base
 * element.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import java.util.List;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Element;

public class DefaultColumn
    extends Column
{
    private static Logger m_log = LogManager.getLogger(DefaultColumn.class);
    /**
     * Written as the "version" attribute in toElement.
     */
    public static final int VERSION = 1;

    public DefaultColumn(DataModel model, int modelIndex, boolean addSelectionCheckbox)
    {
        super( model, modelIndex, addSelectionCheckbox);
        setType("default");
    }

    public int evaluate(int[] selectedRows,
                        EvaluationProgressMonitor m_progressMonitor,
                        boolean showProgressBar)
    {
        return 0;
    }

    public Column copy(DataModel targetDataModel, boolean assignNewModelIndex)
    {
        // When true, the target model supplies a fresh index; otherwise the copy keeps this
        // column's index.
        int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : this.getModelIndex();
        DefaultColumn result = new DefaultColumn( targetDataModel, modelIndex, addSelectionCheckbox);
        return populate(result);
    }

	public Column makeEmptyCopy(DataModel targetDataModel, boolean assignNewModelIndex) {
		int modelIndex = assignNewModelIndex ? targetDataModel.getNextModelIndex() : this.getModelIndex();

		DefaultColumn result = new DefaultColumn( targetDataModel, modelIndex, addSelectionCheckbox);
		return populateEmptyCopy(result);
	}

    public TreeMap getDescendingSortOrder()
    {
    	// Returns null, unlike getTreeMap, which returns an empty map.
    	return null;
    }

    public boolean isHeaderEmpty()
    {
        return true;
    }

    public String getType()
    {
        return "default";
    }

    public Cell createNewCell(Cell parent, Object value)
    { 
        // This column type never creates cells.
        return null;
    }

    public boolean canCellEvaluate(int selectedRow)
    {    	
        return false;
    }

    public Column read(Element cell)
    {
        return null;
    }

    public Element toElement()
    {
        Element cell = super.toElement();
        cell.addAttribute("type", getType());
        cell.addAttribute("version", String.valueOf(VERSION));
        cell.add(cellsToElement());
        return cell;
    }

    public void updateInfo(ColumnDescriptor info)
    {
    }

    public void reorderRows(List<Integer> oldRowIndexList)
    {
        
    }

	public TreeMap getTreeMap(Column.CellSortCompare cellSortCompare) {
		return new TreeMap();
	}

	
	/**
	 * An empty column should not be able to have contents (through cell) set
	 */
	public void setCellAt(Cell cell, int rowIndex)
	{
		// The cell is discarded after a debug log, so the column's contents cannot be changed this
		// way.
		m_log.debug("Attempting to set cell at row "+rowIndex);

	}
	
}
