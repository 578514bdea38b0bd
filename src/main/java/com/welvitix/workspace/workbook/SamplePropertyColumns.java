/*
 * Shows and edits a chemical sample's part as a table, sending every cell write to the SamplePart
 * model's own setter with the view column converted to a model column. Editing runs in two steps:
 * editCellAt records the cell's value when an edit starts, and editingStopped compares the entry
 * against it, checks it, writes it, and registers an undo edit. That undo edit is built from a
 * full copy of the sample taken before the write. Rejected or failing entries put the recorded
 * value back, and the table detaches itself as a listener of its model.
 */
package com.welvitix.workspace.workbook;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.ui.CACheCellEditor;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.Color;
import java.util.EventObject;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * displays workbook table 
 *
 */
public class SamplePropertyColumns extends JTable  {
	
	private static final long serialVersionUID = 1L;

		/* the model for the table */
		private SamplePart m_tableModel;	
		/* the log */
		private static Logger m_log = LogManager.getLogger(SamplePartSheet.class);
		/* the undo manager */
		private CACheUndoManager m_undoManager = Workspace.getInstance().getUndoManager();
		/* copy of the sample taken before editing */
		private ChemicalSample m_copyForUndo;
		/**
		 * Value of the cell when the current edit began; editingStopped uses it both to skip
		 * unchanged edits and to restore rejected ones.
		 */
		private Object m_originalVal;
		/* the parent window */
		private ChemicalSampleChildWindow m_parent;
			
		public SamplePropertyColumns(SamplePart tableModel, TableColumnModel cm, ListSelectionModel lm, ChemicalSampleChildWindow wb) {
			this(tableModel,cm,lm);
			m_parent = wb;
		}
		
		public SamplePropertyColumns(SamplePart tableModel, TableColumnModel cm, ListSelectionModel lm) {
			super(tableModel, cm, lm);
			
			m_tableModel = tableModel;
			// JTable's constructor registers the table as a listener of the model, so removing it
			// here keeps model change events from reaching this table.
			m_tableModel.removeTableModelListener(this);

			// cell border
			setGridColor(Color.GRAY);
			setShowGrid(true);
			
		}
		
		@Override
		public void setValueAt(Object aValue, int row, int column) {
			try {
				// The final true is passed straight to the model; the four-argument overload below
				// lets callers choose that flag.
				m_tableModel.inSamplePropertyWorkbookSetValueAt(aValue, row, convertColumnIndexToModel(column),true);
			} catch(NumberFormatException nfe) {
				// entry failed...
				// if entry is blank, put zero in the cell
				if(aValue != null && StringUtils.isEmpty(aValue.toString().trim())) {
					// Non-blank entries that fail to parse are ignored here with no message.
					m_tableModel.inSamplePropertyWorkbookSetValueAt("0", row, convertColumnIndexToModel(column),true);		
				}
				
			}
			
		}
		
		/**
		 * Unlike the three-argument version, a NumberFormatException from the model is not caught
		 * here; editingStopped calls this inside its own try block.
		 */
		public void setValueAt(Object aValue, int row, int column,boolean usePcc) {
			m_tableModel.inSamplePropertyWorkbookSetValueAt(aValue, row, convertColumnIndexToModel(column),usePcc);		
		}
		
		
		/**
		 * This overload takes a SamplePart and does not override setModel(TableModel), so JTable's
		 * constructor never reaches it; it detaches the table from the new model after
		 * super.setModel registers it.
		 */
		public void setModel(SamplePart tm) {
			
			
			super.setModel(tm);
			m_tableModel = tm;
			m_tableModel.removeTableModelListener(this);
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.JTable#editCellAt(int, int, java.util.EventObject)
		 */
		@Override
		public boolean editCellAt(int row, int column, EventObject e) {
			// The value is recorded only when editing actually starts, so a refused edit leaves
			// the previously recorded value in place.
			boolean result = super.editCellAt(row, column, e);
			if(result) {
				m_originalVal = getValueAt(row, column);
				m_log.debug("begin editing cell at " + row + ", " + column + " and recording value: " + m_originalVal);
			}
			return result;
		}
		
		@Override
		public void editingStopped(ChangeEvent e) {
		
			m_log.debug("stopped editing cell");
			
			String errorValue = "";
			
			// Only a CACheCellEditor gets this early exit: an unchanged value removes the editor
			// with no write and no undo entry.
			if(e.getSource() instanceof CACheCellEditor) {
				CACheCellEditor editor = (CACheCellEditor)e.getSource();
				Object currentValue = editor.getCellEditorValue();
				if(m_originalVal!= null && m_originalVal.equals(currentValue)) {
					// cell values are the same, no need to update
					m_log.debug("the begin and end values were the same, returning...");
					removeEditor();
					return;
				}
			}
			
			
			try {
				
				// The copy is taken before any write, so the undo entry restores the sample as it
				// was before this edit.
				m_copyForUndo = CACheUndoManager.copyAll(m_tableModel.getChemicalSample());
						
				TableCellEditor tceditor = this.getCellEditor();
					
				boolean validated=true;
				if (tceditor!=null) {
						
						// retrieve the text from the editor component
						Object userValue = tceditor.getCellEditorValue();
						errorValue = userValue.toString();
						
						// An empty or whitespace-only entry throws, and the catch below turns that
						// into an error dialog and a restore of the recorded value.
						if(errorValue.trim().length() < 1) {
							throw new CACheException("Invalid input. Values for " + ResourceManager.getResource("property_" + getColumnName(editingColumn)) + " must not be empty.");
						}
						
						// The checks run in order and the first match decides. An entry longer
						// than two characters is rejected outright, so 'Abc' never reaches the
						// user-atom prompt. For an unknown symbol, only an explicit No rejects it,
						// because closing the dialog does not count as No. A known symbol is
						// rejected when the original was a different known element, as when
						// changing 'C' to 'N'.
						if(this.getColumnName(editingColumn).equals("sym")){
							
							int newAnum = PeriodicTable.getAtomicNumberCaseSensitive(errorValue); //new value of symbol
							int  oldAnum = PeriodicTable.getAtomicNumberCaseSensitive(m_originalVal.toString()); //  original value of symbol
							
							if(errorValue.length()>2) {
								
								JOptionPane.showMessageDialog(m_parent,
								"Symbol can be at most two characters long.",
					               "Defining a user atom?",JOptionPane.ERROR_MESSAGE);
								validated=false;
							}
							
							else if (newAnum<1){
								
								int reply = JOptionPane.showConfirmDialog(m_parent, "The symbol you provided is not a valid element name.\nDo you want to create a user defined atom?",
								               "Defining a user atom?",JOptionPane.YES_NO_OPTION); 
								if(reply==JOptionPane.NO_OPTION) validated=false;
							}
						
							else if(oldAnum>0 && oldAnum != newAnum) {
								JOptionPane.showMessageDialog(m_parent, "The symbol you provided is a valid name of another element.","Defining a user atom?",JOptionPane.ERROR_MESSAGE);
								validated=false;
							}
							
						}

						
						
						// The write reads editingRow and editingColumn, so it must run before
						// removeEditor below resets them.
						if(validated){
							setValueAt(userValue, editingRow, editingColumn, true);
							
							// record undoable edit
							m_undoManager.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
										new WorkspaceUndoableEdit(m_copyForUndo, ResourceManager.getResource("CELL_EDIT"), m_parent)));
						}
						else { setValueAt(m_originalVal, editingRow, editingColumn);}
						
						this.removeEditor();
					}
					m_copyForUndo = null;
				} catch(Exception e1) {
					// Any exception, including the empty-entry one above, shows its message
					// together with the entered text and then restores the recorded value.
					String message = e1.getMessage() + "\nInvalid Entry: '" + errorValue + "'";
					JOptionPane.showMessageDialog(
							m_parent,
							message, 
							ResourceManager.getResource("ERROR_TITLE_KEY"), 
							JOptionPane.ERROR_MESSAGE);
					setValueAt(m_originalVal, editingRow, editingColumn);
					this.removeEditor();
					e1.printStackTrace();
				}
		
			
		}
		

		
		/**
		 * Drops the references to the parent window, model, undo manager and recorded values;
		 * after this, any write through this table fails on the null model.
		 */
		public void destroy(){
			
			
			m_parent=null;
			m_tableModel=null;
			m_undoManager=null;
			m_copyForUndo=null;
			m_originalVal=null;
			
		}
}
