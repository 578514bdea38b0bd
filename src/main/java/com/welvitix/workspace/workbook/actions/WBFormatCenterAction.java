/*
 * Centers the cell text of the selected columns in the properties table of the workbook's active
 * sheet, then repaints that table. For each selected column it asks the column's renderer for its
 * component at row 0 with a null value, casts that to JLabel, and sets center alignment on it. The
 * change reaches every cell only when the renderer hands back one shared label, as Swing's default
 * label renderer does. The undo and redo methods only log, and canUndo and canRedo both report
 * true.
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

public class WBFormatCenterAction extends UndoableCACheAction {
	private static Logger m_log = LogManager.getLogger(WBFormatCenterAction.class);

	private WorkbookWindow m_parentWindow;

	public WBFormatCenterAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {

		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		try {
			SamplePartSheet table;
			// If the active table is not a SamplePartSheet, the cast throws ClassCastException,
			// which the Exception catch turns into an error dialog.
			table = (SamplePartSheet) m_parentWindow.getActiveTable();
			int[] selected = table.getSamplePropertiesTable().getSelectedColumns();

			// With no column selected the array is empty, so the loop is skipped and only the
			// repaint runs.
			for (int i = 0; i < selected.length; i++) {
				TableColumn column = table.getColumn(selected[i]);
				TableCellRenderer tcr = column.getCellRenderer();

				// center the renderer shared by the selected column
				JLabel renderer = (JLabel) tcr.getTableCellRendererComponent(table.getSamplePropertiesTable(), null,
						false, false, 0, selected[i]);
				renderer.setHorizontalAlignment(SwingConstants.CENTER);
			}
			// Repainting is needed so that cells already drawn pick up the new alignment.
			table.getSamplePropertiesTable().repaint();
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		}

		catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Reports true whether or not any alignment was changed.
	 */
	public boolean canUndo() {

		return true;
	}

	/**
	 * Only logs. Alignment set by actionPerformed stays as it is.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");

		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {

		return true;
	}

	/**
	 * Only logs; it does not reapply alignment.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");

		m_log.trace("redo() --> End");
	}

}
