/*
 * Builds the workbook Format menu with left, center and right alignment actions plus a submenu
 * choosing how many digits after the decimal point a column displays. Each time the menu opens,
 * its listener reads the column selection of the active SamplePartSheet, enables the alignment
 * items for any non-empty selection, and enables the digits submenu only when every selected
 * column is numeric. The digit entries write the chosen count into the SampleProperty of each
 * selected column and repaint the table.
 */
package com.welvitix.workspace.workbook.menus;

import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.SampleProperty;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;
import com.welvitix.workspace.workbook.actions.WBFormatCenterAction;
import com.welvitix.workspace.workbook.actions.WBFormatLeftAction;
import com.welvitix.workspace.workbook.actions.WBFormatRightAction;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Format menu for the workbook 2D data window
 *
 */
public class WBFormatMenu extends WorkspaceMenu {

	private static Logger m_log = LogManager.getLogger(WBFormatMenu.class);
	private WorkspaceMainFrame m_parentWindow;
	private WorkbookWindow m_workbookWindow;
	/**
	 * Alignment actions kept as fields so the menu listener can toggle their enabled state.
	 */
	private CACheAction m_formatLeft;
	private CACheAction m_formatCenter;
	private CACheAction m_formatRight;
	/**
	 * Created in the field initializer, which runs before the constructor body, so it already
	 * exists when loadChildren() fills it.
	 */
	private JMenu m_digitsMenu = new JMenu(ResourceManager.getResource("DIGITS_AFTER_DECIMAL"));
	/**
	 * Default constructor
	 *
	 * @param parentWindow main frame
	 * @param workbookWindow workbook window the menu acts on
	 * @param labelKey property key for menu name
	 * @param tools tool map
	 */
	public WBFormatMenu(WorkspaceMainFrame parentWindow, WorkbookWindow workbookWindow, String labelKey, HashMap tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		m_workbookWindow = workbookWindow;
		loadChildren(tools);
		assignMnemonic(this, labelKey);
		addMenuListener(new MenuListener(){
			public void menuCanceled(MenuEvent e) {}
			public void menuDeselected(MenuEvent e) {}
			public void menuSelected(MenuEvent e) {
				// Assumes the active table is a SamplePartSheet whose model is a SamplePart.
				SamplePartSheet s = (SamplePartSheet) m_workbookWindow.getActiveTable();
				int selected[] = s.getSamplePropertiesTable().getSelectedColumns();
				SamplePart t = (SamplePart) s.getModel();
				boolean allNumerics = true;
				//test for all columns selected to be numeric
				for(int i=0;i<selected.length; i++){
					// Selected indices are view positions; mapping through the column model to
					// getModelIndex() keeps the numeric test correct after columns have been
					// moved.
					TableColumn tc = s.getSamplePropertiesTable().getColumnModel().getColumn(selected[i]);
					if(!t.isNumericColumn(tc.getModelIndex())){
						allNumerics = false;
					}
				}
				//set the sub menu 
				if (selected.length < 1){
					m_formatLeft.setEnabled(false);
					m_formatCenter.setEnabled(false);
					m_formatRight.setEnabled(false);
					m_digitsMenu.setEnabled(false);
				}else{
					m_formatLeft.setEnabled(true);
					m_formatCenter.setEnabled(true);
					m_formatRight.setEnabled(true);
					if (allNumerics){
						m_digitsMenu.setEnabled(true);
					}else{
						m_digitsMenu.setEnabled(false);
					}
				}
			}
		});
		addMouseOverActionHandlers();
	}

	/**
	 * Populate the menu with its items
	 */
	private void loadChildren(HashMap tools) {
		m_log.trace("loadChildren() --> Start");

		//left, center, right
		m_formatLeft = new WBFormatLeftAction(m_workbookWindow, "FORMAT_LEFT", "FORMAT_LEFT_TOOLTIP");
		JMenuItem tmpMenuItem = add(m_formatLeft);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FORMAT_LEFT");

		m_formatCenter = new WBFormatCenterAction(m_workbookWindow, "FORMAT_CENTER", "FORMAT_CENTER_TOOLTIP");
		tmpMenuItem = add(m_formatCenter);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FORMAT_CENTER");

		m_formatRight = new WBFormatRightAction(m_workbookWindow, "FORMAT_RIGHT", "FORMAT_RIGHT_TOOLTIP");
		tmpMenuItem = add(m_formatRight);
		tmpMenuItem.setIcon(null);
		assignMnemonic(tmpMenuItem, "FORMAT_RIGHT");

		//menu for digits after the decimal point
		addSeparator();
		JMenuItem digit = null;
		// Nine entries, for 0 through 8 digits; each label comes from a resource keyed by the
		// digit string "0" to "8".
		for(int i=0; i<9; i++){
			// Final copy of the loop index so each anonymous action keeps its own digit count.
			final int number = i;
			digit = m_digitsMenu.add(new AbstractAction(){
				public void actionPerformed(ActionEvent e) {
					SamplePartSheet s = (SamplePartSheet) m_workbookWindow.getActiveTable();
					SamplePart t = (SamplePart) s.getModel();
					int selected[] = s.getSamplePropertiesTable().getSelectedColumns();
					for(int i = 0; i<selected.length; i++){
						TableColumn tc = s.getSamplePropertiesTable().getColumnModel().getColumn(selected[i]);
						SampleProperty p = t.getProperty(tc.getModelIndex());
						// Applies the same count to every selected column; whether the submenu can
						// be used at all is decided by the menu listener.
						p.setDisplayDigits(number);
					}
					// Repaint so the cells redraw with the new precision.
					s.getSamplePropertiesTable().repaint();
					m_log.debug("need to set " + number + " digits after decimal");
				}
			});
			digit.setText(ResourceManager.getResource(Integer.toString(i)));
		}
		this.add(m_digitsMenu);
		m_log.trace("loadChildren() --> End");
	}

	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}

	/**
	 * Memory management
	 */
	public void destroy() {
		// Only the frame reference is cleared; the items and the menu listener stay attached.
		m_parentWindow = null;
	}

}
