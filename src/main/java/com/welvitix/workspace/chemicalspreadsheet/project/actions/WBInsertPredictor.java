/*
 * Creates a predictor worksheet for every AutoQSAR column selected in the active worksheet and
 * adds each one as a tab in the active project window. Each new sheet gets an empty copy of the
 * QSAR column, placed after those of its dependents that are property columns with procedure ID
 * "ManualEntry" or "Extract from SDF" or with an evaluation class. All inserted columns are
 * parented to the sample column at model index 0. The created sheets are gathered into an array
 * captured by one anonymous undoable edit, whose undo removes those tabs and whose redo adds them
 * back. No edit is registered when no QSAR column was selected.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Adds a predictor worksheet for each selected QSAR column */
public class WBInsertPredictor extends PLUndoableAction
{
    /** Handle to the log manager for this class */
    private static Logger m_log = LogManager.getLogger(WBInsertPredictor.class);
    /** Reference to the parent window */
    private WorkspaceMainFrame m_parentWindow;
    
    /**
     * Constructor for the WBInsertPredictor
     * @param parentWindow The parent window from which this action was created
     * @param projectWindow The specified project window
     * @param labelKey The label key
     * @param tooltipKey The tool tip key
     */
    public WBInsertPredictor(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }
    
    /**
     * @see com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");
        
        CACheUndoManager um = Workspace.getInstance().getUndoManager();

        try
        {    
            boolean undoableEditHappened = false;
            Component activeTab = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            if (activeTab instanceof PLWorksheet)
            {
                final PLWorksheet thisWorksheet = (PLWorksheet)activeTab;
                
                // The array is sized to all selected columns, but j advances only for QSAR
                // columns: with three selected columns of which one is QSAR, only worksheets[0] is
                // filled and the other two slots stay null.
                Column [] columns = thisWorksheet.getSelectedColumns();
                final PLWorksheet [] worksheets = new PLWorksheet [columns.length];
                
                int j = 0;
                for (int i = 0; i < columns.length; i++)
                {
                    Column column = columns[i];
                    // Columns that are not AutoQSARColumn instances are skipped without creating a
                    // sheet.
                    if ((column != null) && (column instanceof AutoQSARColumn))
                    {
                        AutoQSARColumn qsarColumn = (AutoQSARColumn)column;
                        // Each sheet is built on the project window that is active at this moment
                        // and is named after the QSAR column's equation name.
                        final PLWorksheet predictorWorksheet = new PLWorksheet(Workspace.getInstance().getActiveProjectWindow());

                        predictorWorksheet.setName("Predict " + qsarColumn.getNameForEquation());
                        DataModel predictorDataModel = predictorWorksheet.getDataModel();
                        // The copy targets the new sheet's data model; if makeEmptyCopy or
                        // getDependents returns another type, the casts throw ClassCastException
                        // into the general catch.
                        AutoQSARColumn newQSARColumn = (AutoQSARColumn)qsarColumn.makeEmptyCopy(predictorDataModel);
                        ArrayList newQSARDependents = (ArrayList)newQSARColumn.getDependents();
                        // viewIndex starts at 1 and rises with each inserted dependent, so the
                        // QSAR column lands after them: two qualifying dependents take view
                        // positions 1 and 2, and the QSAR column takes 3.
                        int viewIndex = 1;
                        // The cast requires model index 0 of the new data model to be a
                        // SampleColumn; every column inserted below is parented to it.
                        SampleColumn sampleColumn = (SampleColumn)predictorDataModel.getColumnByModelIndex(0);
                        if (newQSARDependents != null)
                        {
                            int n = newQSARDependents.size();
                            // The loop starts at k = 1, so the dependent at index 0 is never
                            // copied; with four dependents, only indices 1 to 3 are examined.
                            for (int k = 1; k < n; k++)
                            {
                                Column newQSARDependent = (Column)newQSARDependents.get(k);
                                if (newQSARDependent instanceof PropertyColumn)
                                {
                                    PropertyColumn propertyColumn = (PropertyColumn)newQSARDependent;
                                    String procedureID = propertyColumn.getProcedureID();
                                    // Putting the string constants first keeps a null procedure ID
                                    // from throwing; such a column still qualifies if it has an
                                    // evaluation class.
                                    if ("ManualEntry".equals(procedureID) || ("Extract from SDF".equals(procedureID)) || (propertyColumn.getEvalClass() != null))
                                    {
                                        propertyColumn.setModelIndex(predictorDataModel.getNextModelIndex());
                                        predictorDataModel.insertColumn(propertyColumn, viewIndex);
                                        propertyColumn.setParentColumnId(sampleColumn);
                                        viewIndex++;
                                    }
                                }
                            }
                        }
                        newQSARColumn.setModelIndex(predictorDataModel.getNextModelIndex());
                        predictorDataModel.insertColumn(newQSARColumn, viewIndex);
                        newQSARColumn.setParentColumnId(sampleColumn);
                        qsarColumn.setFootnotesForNewColumn(newQSARColumn, predictorDataModel);
                        // The table change is fired once all columns are in place, before the
                        // sheet is shown as a tab.
                        predictorWorksheet.fireTableChanged();
                        Workspace.getInstance().getActiveProjectWindow().addTab(predictorWorksheet);
                        worksheets[j++] = predictorWorksheet;
                        // Set only when a sheet was created, so selecting no QSAR column leaves
                        // the undo history untouched.
                        undoableEditHappened = true;
                    }
                }
                if (undoableEditHappened)
                {
	                // The edit's source is the parent window, not the action event's source, and
	                // the edit captures the final worksheets array, so undo and redo act on the
	                // same sheet objects created above.
	                um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit()
					{
						/**
						 * @see com.welvitix.actions.CACheUndoableEdit#getPresentationName()
						 */
						public String getPresentationName() 
						{
							return ResourceManager.getResource("WBINSERTPREDICTOR");
						}

						/**
						 * @see com.welvitix.actions.CACheUndoableEdit#getRedoPresentationName()
						 */
						public String getRedoPresentationName() 
						{
							// The redo and undo names prefix the localized presentation name with
							// fixed English words.
							return "Redo " + getPresentationName();
						}

						/**
						 * @see com.welvitix.actions.CACheUndoableEdit#getUndoPresentationName()
						 */
						public String getUndoPresentationName() 
						{
							return "Undo " + getPresentationName();
						}

						/**
						 * @see com.welvitix.actions.CACheUndoableEdit#undo()
						 */
						public void undo() throws CannotUndoException 
						{
							// Undo looks up the project window that is active when it runs, not
							// the one the sheets were added to, and it iterates over the whole
							// array, including any null slots.
							for (int i = 0; i < worksheets.length; i++)
							{
								Workspace.getInstance().getActiveProjectWindow().removeTab(worksheets[i]);
							}
						}

						/**
						 * @see com.welvitix.actions.CACheUndoableEdit#redo()
						 */
						public void redo() throws CannotRedoException 
						{
							for (int i = 0; i < worksheets.length; i++)
							{
								// Redo re-adds the same sheet objects to whichever project window
								// is active at redo time.
								Workspace.getInstance().getActiveProjectWindow().addTab(worksheets[i]);
							}
						}
	            	}));
                }
            }
        }
        catch (CACheException cre)
        {
            // CACheException shows its own modal; any other exception shows its message in a plain
            // error dialog.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        }                
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }    
        
        m_log.trace("actionPerformed() --> End");
    }
}
