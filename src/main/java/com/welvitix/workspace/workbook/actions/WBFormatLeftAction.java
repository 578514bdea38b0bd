/*
 * Left-aligns the cell text of each column selected in the active workbook sheet's sample
 * properties table. The action holds its parent window until destroy() clears it. If it runs after
 * destroy(), the NullPointerException is reported by the general catch. Failures while reading the
 * table are shown as error dialogs on the workspace main frame rather than propagated.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFormatLeftAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(WBFormatLeftAction.class);

	private WorkbookWindow m_parentWindow;

	public WBFormatLeftAction(WorkbookWindow parentWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void destroy() {
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		
		try{
			// The cast assumes the active table is a SamplePartSheet. Any other kind throws
			// ClassCastException, which the general catch below reports.
			SamplePartSheet table = (SamplePartSheet)m_parentWindow.getActiveTable();
			int[] selected = table.getSamplePropertiesTable().getSelectedColumns();
			for(int i=0;i<selected.length;i++) {
				TableColumn column = table.getColumn(selected[i]);
				TableCellRenderer tcr = column.getCellRenderer();
				// Asks the column's renderer for its component with a null value, row 0 and the
				// column index, then changes the alignment on that JLabel. The setting reaches
				// other cells only while the renderer keeps returning the same label. A column
				// with no renderer of its own, or one that isn't a JLabel, throws here and ends
				// the loop, so columns handled before it keep the new alignment.
				JLabel renderer = (JLabel)tcr.getTableCellRendererComponent(table.getSamplePropertiesTable(), null, false, false, 0, selected[i]);
				renderer.setHorizontalAlignment(SwingConstants.LEFT);			
			}
			// Only renderer state changed, not the model, so no table event fires and the repaint
			// is what shows the result. With nothing selected the loop is skipped and this only
			// redraws.
			table.getSamplePropertiesTable().repaint();
		
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(), // The parent frame
					cee.getMessage(), // The error message
					ResourceManager.getResource("ERROR_TITLE_KEY"), // The
																	// title of
																	// the
																	// dialog
					JOptionPane.ERROR_MESSAGE); // The type of message to
												// display
		}
		m_log.trace("actionPerformed() --> End");
	}

	public boolean canUndo() {
		return true;
	}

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
