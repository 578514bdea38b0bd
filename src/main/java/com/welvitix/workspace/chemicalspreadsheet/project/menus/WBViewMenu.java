/*
 * Builds the spreadsheet View menu: a microscope toggle, sort, column/row/footnote visibility
 * checkboxes, a colour-by-value submenu, a grid-line submenu, and cell information and scatter
 * plot items. Each time the menu opens, a listener reads the active tab and, when it is a
 * PLWorksheet, brings the enabled and checked states in line with that worksheet. Colour and grid
 * choices are recorded as edits with the workspace undo manager. Grid changes use the inner
 * UndoableViewGrids, which applies the change when it is built and restores the earlier grid state
 * and radio selection on undo. The scatter plot item is created only when the SPREADSHEET feature
 * is licensed, and every use of it sits behind the same license check.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.menus;

import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSampleMicroscopeFrame;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewCellInformationAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewColumnLabelsAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewFootnoteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewRowLabelsAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewScatterPlotAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewSortAction;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBViewMenu extends WorkspaceMenu {

	private static Logger m_log = LogManager.getLogger(WBViewMenu.class);

	/**
	 * Frame handed to every action built in loadChildren.
	 */
	private WorkspaceMainFrame m_parentWindow;
		
	private JMenuItem viewCellInfoMenu;
	
	/**
	 * Its eight children are added in loadChildren in a fixed order, and enableColorByItems reads
	 * them back by index 0 to 7, so both places must keep the same order.
	 */
	private JMenu m_viewColorByValue = new JMenu(ResourceManager.getResource("Color by value"));

	private JCheckBoxMenuItem m_viewColumns;

	private JCheckBoxMenuItem m_viewRows;

	private JCheckBoxMenuItem m_viewFootnotes;

	private JCheckBoxMenuItem m_viewStructureMicroscope;
	
	private JMenu m_viewGrids = new JMenu(ResourceManager.getResource("GRID_LINE"));
	/**
	 * These three grid radio items are shared with UndoableViewGrids, which records and restores
	 * their selection along with the worksheet's grid settings.
	 */
	private JCheckBoxMenuItem none = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem solid = new JCheckBoxMenuItem();
	private JCheckBoxMenuItem gray = new JCheckBoxMenuItem();

	private JMenuItem m_viewSort;

	/**
	 * Stays null when the SPREADSHEET feature is unlicensed, because it is only created inside
	 * that license check.
	 */
	private JMenuItem m_viewScatterPlot;

	/**
	 * Constructor for WBViewMenu. Constructor loads in the children and adds a
	 * menu listener.
	 * 
	 * @param parentWindow
	 *            The parent frame for this menu. Must be passed into the super
	 *            constructor.
	 * @param projectWindow
	 *            The projectWindow which contains this menu. Not used.
	 * @param labelKey
	 *            The resource key of the label of this menu.
	 * @param tools
	 *            A map of actions. Not used.
	 */
	public WBViewMenu(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow,String labelKey, HashMap<String,CACheAction> tools) {
		super(parentWindow, ResourceManager.getResource(labelKey));
		m_parentWindow = parentWindow;
		// The children must exist before the listener below runs, since it dereferences them on
		// every menu open.
		loadChildren(tools);
		assignMnemonic(this, labelKey);

		this.addMenuListener(new MenuListener() {
			public void menuCanceled(MenuEvent e) {
			}

			public void menuDeselected(MenuEvent e) {
			}

			// Runs on every menu open. It enables everything first, then narrows items to the
			// active worksheet's state, so later steps can switch off what setMenusEnabled just
			// switched on.
			public void menuSelected(MenuEvent e) {
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();

				setMenusEnabled(true);
				m_viewStructureMicroscope.setSelected(WELVITIXPreferences.isShowMicroscope());
				

				// For any other tab type, the worksheet items keep whatever state they had after
				// the last open, because setMenusEnabled also did nothing.
				if (!(c instanceof PLWorksheet)) {
					return;
				}
				PLWorksheet parent = (PLWorksheet) c;
				
				// Must follow setMenusEnabled, which enabled cell info unconditionally; this step
				// disables it again when no cell is selected.
				enableViewCellInfo(parent);
				
				checkViewFootnotes(parent);

				checkViewColumnHeaders(parent);

				checkViewRowHeaders(parent);
				
				// Grid state maps onto the radio items: a hidden grid selects none, a colour that
				// is the Color.GRAY instance (reference comparison) selects solid, and any other
				// colour selects gray. For example, the gray action stores LIGHT_GRAY, which lands
				// on the gray item. The ButtonGroup clears the other two.
				if(parent.isShowGrid())
				{
					Color color = parent.getGridColor();					
					if(color == Color.GRAY)						
						solid.setSelected(true);					
					else						
						gray.setSelected(true);						
				}
				else				
					none.setSelected(true);
				
				if (WELVITIXLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) {
				    // Narrows the item that setMenusEnabled just enabled: a worksheet with zero
				    // numeric columns gets a disabled scatter plot item, and one with at least one
				    // numeric column keeps it enabled.
				    m_viewScatterPlot.setEnabled((parent.getDataModel().getNumericColumns().size() > 0));
                }
			}
		});
	}
	
	/**
	 * Sets the worksheet menu items enabled or disabled. Nothing is changed
	 * unless the active tab is a PLWorksheet.
	 * 
	 * @param value
	 *            whether the items are enabled
	 */

	private void setMenusEnabled(boolean value) {
		// Refreshes the colour-by checkmarks whenever the active tab is a worksheet, whatever
		// value is passed.
		Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
		if (c instanceof PLWorksheet) {
			m_viewSort.setEnabled(value);
			enableColorByItems((PLWorksheet) c);
			m_viewGrids.setEnabled(value);		
			viewCellInfoMenu.setEnabled(value);
			if (WELVITIXLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) {
			    m_viewScatterPlot.setEnabled(value);
			}
		}
	}

	/**
	 * Clears all eight checkmarks, then checks the one whose colour equals getByValueColor, and
	 * only if the selected columns are numeric. A null colour checks None. A colour outside the
	 * eight, or a non-numeric selection, leaves none of them checked. The casts rely on the child
	 * order set up in loadChildren.
	 */
	private void enableColorByItems(PLWorksheet wb) {
		JCheckBoxMenuItem none = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(0);
		JCheckBoxMenuItem red = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(1);
		JCheckBoxMenuItem darkGray = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(2);
		JCheckBoxMenuItem blue = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(3);
		JCheckBoxMenuItem green = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(4);
		JCheckBoxMenuItem magenta = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(5);
		JCheckBoxMenuItem yellow = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(6);
		JCheckBoxMenuItem cyan = (JCheckBoxMenuItem) m_viewColorByValue.getMenuComponent(7);

		Color selectedColor = wb.getByValueColor();

		none.setSelected(false);
		red.setSelected(false);
		darkGray.setSelected(false);
		blue.setSelected(false);
		green.setSelected(false);
		magenta.setSelected(false);
		yellow.setSelected(false);
		cyan.setSelected(false);

		if (wb.areSelectedColumnsNumeric()) {
			if (selectedColor == null) {
				none.setSelected(true);
			} else if (selectedColor.equals(Color.RED)) {
				red.setSelected(true);
			} else if (selectedColor.equals(Color.DARK_GRAY)) {
				darkGray.setSelected(true);
			} else if (selectedColor.equals(Color.BLUE)) {
				blue.setSelected(true);
			} else if (selectedColor.equals(Color.GREEN)) {
				green.setSelected(true);
			} else if (selectedColor.equals(Color.MAGENTA)) {
				magenta.setSelected(true);
			} else if (selectedColor.equals(Color.YELLOW)) {
				yellow.setSelected(true);
			} else if (selectedColor.equals(Color.CYAN)) {
				cyan.setSelected(true);
			}

		}
	}

	private void enableViewCellInfo(PLWorksheet parent) {
		// getSelectedCell is called with true; the item is enabled only when it returns a cell.
		if (parent.getSelectedCell(true) != null) {
			viewCellInfoMenu.setEnabled(true);
		} else {
			viewCellInfoMenu.setEnabled(false);
		}
	}

	private void checkViewColumnHeaders(PLWorksheet parent) {
		// Copies the worksheet's state onto the checkbox, so the checkmark shows the active sheet
		// rather than the last toggle.
		m_viewColumns.setSelected(parent.isColumnHeaderVisible());
	}

	private void checkViewFootnotes(PLWorksheet parent) {
		m_viewFootnotes.setSelected(parent.getFootnotesVisible());
	}

	private void checkViewRowHeaders(PLWorksheet parent) {
		m_viewRows.setSelected(parent.isRowHeaderVisible());
	}

	/**
	 * Creates the children and loads them into the menu.
	 * 
	 * @param tools
	 *            A map of actions. Not used.
	 */
	private void loadChildren(HashMap<String, CACheAction> tools) {
		m_log.trace("loadChildren() --> Start");

		// Not tied to an action. Its listener saves the choice to preferences, then either
		// disposes the microscope frame or asks the active worksheet or scatter plot to show it.
		m_viewStructureMicroscope = new JCheckBoxMenuItem(ResourceManager.getResource("WBVIEWSTRUCTUREMICROSCOPE"));
        m_viewStructureMicroscope.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                WELVITIXPreferences.setShowMicroscope(m_viewStructureMicroscope.isSelected());
                if (!m_viewStructureMicroscope.isSelected()) 
                {
                    // Hide it.
                    ChemicalSampleMicroscopeFrame.disposeInstance();
                }
                else
                {
                	Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            		// For any other tab type, the preference is still saved but no microscope is
            		// displayed.
            		if(c instanceof PLWorksheet)
            			((PLWorksheet)c).displayMicroscope();
            		else if(c instanceof ScatterPlot)
            			((ScatterPlot)c).displayMicroscope();
                }
            }
        });
        this.add(m_viewStructureMicroscope);
        this.addSeparator();

		// Each action receives the project window that is active when the menu is built, while the
		// menu listener looks up the active window again on each open.
		CACheAction tmpAction = new WBViewSortAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(), "WBVIEWSORT", "WBVIEWSORT_TOOLTIP");
        // JMenu.add(Action) returns the created item. The icon is cleared so the item shows text
        // only.
        m_viewSort = this.add(tmpAction);
        m_viewSort.setIcon(null);
		assignMnemonic(m_viewSort, "WBVIEWSORT");
		this.addSeparator();

		tmpAction = new WBViewColumnLabelsAction(m_parentWindow,
				Workspace.getInstance().getActiveProjectWindow(), "WBVIEWCOLUMNLABELS", "WBVIEWCOLUMNLABELS_TOOLTIP");
		m_viewColumns = new JCheckBoxMenuItem(tmpAction);
		m_viewColumns.setIcon(null);
		assignMnemonic(m_viewColumns, "WBVIEWCOLUMNLABELS");
		// Column and row labels start checked and footnotes start unchecked, until the first menu
		// open copies the real worksheet values.
		m_viewColumns.setSelected(true);
		this.add(m_viewColumns);

		tmpAction = new WBViewRowLabelsAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"WBVIEWROWLABELS",  "WBVIEWROWLABELS_TOOLTIP");
		m_viewRows = new JCheckBoxMenuItem(tmpAction);
		m_viewRows.setIcon(null);
		assignMnemonic(m_viewRows, "WBVIEWROWLABELS");
		m_viewRows.setSelected(true);
		this.add(m_viewRows);

		tmpAction = new WBViewFootnoteAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				 "WBVIEWFOOTNOTE", "WBVIEWFOOTNOTE_TOOLTIP");
		m_viewFootnotes = new JCheckBoxMenuItem(tmpAction);
		m_viewFootnotes.setIcon(null);
		assignMnemonic(m_viewFootnotes, "WBVIEWFOOTNOTE");
		this.add(m_viewFootnotes);

		m_viewSort.setIcon(null);
		assignMnemonic(m_viewColorByValue, "WBVIEWCOLORBY");
	
		JMenuItem colorMenuItem = null;
		// Parallel arrays: index i gives both the colour that item applies and its label. The null
		// first entry turns colouring off.
		Color[] colors = new Color[] { null, Color.RED, Color.DARK_GRAY, Color.BLUE, Color.GREEN, Color.MAGENTA,
				Color.YELLOW, Color.CYAN };
		String colorNames[] = new String[] { "None", "Red", "Dark gray", "Blue", "Green", "Magenta", "Yellow", "Cyan" };
		for (int i = 0; i < colors.length; i++) {
			// A final copy of the loop index for the anonymous action to capture.
			final int number = i;
			colorMenuItem = m_viewColorByValue.add(new JCheckBoxMenuItem(new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					CACheUndoManager um = Workspace.getInstance().getUndoManager();
					Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
					if (c instanceof PLWorksheet) {
						PLWorksheet wb = (PLWorksheet) c;
						// The document snapshot is taken before setByValueColor and passed to
						// WBUndoableEdit. The edit is registered only after the colour has been
						// applied.
						Document copy = wb.createDocumentForUndo();
						wb.setByValueColor(colors[number]);
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(ResourceManager.getResource("Color by value"), wb, copy)));
						wb.resizeAndRepaint();
					}
				}
			}));
			// Sets the visible label, because the anonymous action carries no name.
			colorMenuItem.setText(colorNames[number]);
		}
		this.add(m_viewColorByValue);

		// Each grid action only builds an UndoableViewGrids, whose constructor applies the change.
		// The event then hands the finished edit to the undo manager. The last three flags are
		// none, solid and gray, in the constructor's parameter order.
		none.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				if (c instanceof PLWorksheet) {
					PLWorksheet wb = (PLWorksheet) c;
					boolean showGrids = false;
					// LIGHT_GRAY is still stored here, so hiding the grid also resets its colour,
					// and a later undo restores whatever colour came before.
					Color gridColor = Color.LIGHT_GRAY;
					Workspace.getInstance().getUndoManager().undoableEditHappened(
							new UndoableEditEvent(e.getSource(),
									new UndoableViewGrids(wb,showGrids,gridColor,true,false,false)));
				}
			}
		});
		none.setText(ResourceManager.getResource("NONE"));
		this.m_viewGrids.add(none);
			
		gray.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				if (c instanceof PLWorksheet) {
					PLWorksheet wb = (PLWorksheet) c;
					boolean showGrids = true;
					Color gridColor = Color.LIGHT_GRAY;
					Workspace.getInstance().getUndoManager().undoableEditHappened(
							new UndoableEditEvent(e.getSource(),
									new UndoableViewGrids(wb,showGrids,gridColor,false,false,true)));
				}
			}
		});
		gray.setText(ResourceManager.getResource("GRAY"));
		m_viewGrids.add(gray);
	
		solid.setAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				if (c instanceof PLWorksheet) {
					PLWorksheet wb = (PLWorksheet) c;
					boolean showGrids = true;
					Color gridColor = Color.GRAY;
					Workspace.getInstance().getUndoManager().undoableEditHappened(
							new UndoableEditEvent(e.getSource(),
									new UndoableViewGrids(wb,showGrids,gridColor,false,true,false)));
				}
			}
		});
		solid.setText(ResourceManager.getResource("SOLID"));

		m_viewGrids.add(solid);

		// Makes the three grid items mutually exclusive. Solid is the starting choice.
		ButtonGroup bg = new ButtonGroup();
		bg.add(none);
		bg.add(gray);
		bg.add(solid);
		solid.setSelected(true);

		this.add(m_viewGrids);
		this.addSeparator();
	
		tmpAction = new WBViewCellInformationAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
				"WBVIEWCELLINFORMATION", "WBVIEWCELLINFORMATION_TOOLTIP", 'I');
		viewCellInfoMenu = this.add(tmpAction);
		viewCellInfoMenu.setIcon(null);
		
		assignMnemonic(viewCellInfoMenu, "WBVIEWCELLINFORMATION");

        // The separator and the scatter plot item are added only under the license; otherwise
        // m_viewScatterPlot stays null.
        if (WELVITIXLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) {
            this.addSeparator();
            tmpAction = new WBViewScatterPlotAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(),
                                                    "WBVIEWSCATTERPLOT", "WBVIEWSCATTERPLOT_TOOLTIP");
            m_viewScatterPlot = this.add(tmpAction);
            m_viewScatterPlot.setIcon(null);
            assignMnemonic(m_viewScatterPlot, "WBVIEWSCATTERPLOT");
        }

		m_log.trace("loadChildren() --> End");
	}


	private void assignMnemonic(JMenuItem tmpItem, String labelKey) {
		// A null mnemonic means the resource defines none, and the item is left without one.
		Character mne = ResourceManager.getMnemonicChar(labelKey);
		if (mne != null) {
			tmpItem.setMnemonic(mne.charValue());
		}
	}
	
	/**
	 * An inner, non-static class so it can read and set the menu's none, solid and gray items. It
	 * holds the requested state and the earlier state of both the worksheet and the radio items.
	 */
	class UndoableViewGrids implements UndoableEdit
	{
		private PLWorksheet m_workSheet = null;
		
		private boolean m_showGrids = false;
		private Color m_gridColor = Color.LIGHT_GRAY;
		private boolean m_noneSelected = true;
		private boolean m_solidSelected = false;
		private boolean m_graySelected = false;
		
		private boolean m_saveShowGrids = false;
		private Color m_saveGridColor = Color.LIGHT_GRAY;
		private boolean m_saveNoneSelected = true;
		private boolean m_saveSolidSelected = false;
		private boolean m_saveGraySelected = false;
	
		public UndoableViewGrids(PLWorksheet wb,
				boolean showGrids,
				Color gridColor,
				boolean noneSelected,
				boolean solidSelected,
				boolean graySelected)
		{
			m_workSheet = wb;
			m_showGrids = showGrids;
			m_gridColor = gridColor;
			m_noneSelected = noneSelected;
			m_solidSelected = solidSelected;
			m_graySelected = graySelected;
			
			// The earlier state must be captured before doCommand below; otherwise undo would
			// restore the new state.
			m_saveShowGrids = m_workSheet.isShowGrid();
			m_saveGridColor = m_workSheet.getGridColor();
			m_saveNoneSelected = none.isSelected();
			m_saveSolidSelected = solid.isSelected();
			m_saveGraySelected = gray.isSelected();
			
			// Creating the edit is itself the action: the change happens here, before the undo
			// manager sees it.
			doCommand();
		}// UndoableViewGrids constructor
	
		private void doCommand()
		{
			m_workSheet.setShowGrid(m_showGrids);
			m_workSheet.setGridColor(m_gridColor);
			m_workSheet.resizeAndRepaint();

			none.setSelected(m_noneSelected);
			solid.setSelected(m_solidSelected);
			gray.setSelected(m_graySelected);
		}//doCommand method
		
		@Override
		public void undo() throws CannotUndoException {
			// Restores the captured state. Because canUndo always returns true, a repeated undo
			// reapplies the same snapshot.
			m_workSheet.setShowGrid(m_saveShowGrids);
			m_workSheet.setGridColor(m_saveGridColor);
			m_workSheet.resizeAndRepaint();

			none.setSelected(m_saveNoneSelected);
			solid.setSelected(m_saveSolidSelected);
			gray.setSelected(m_saveGraySelected);
		}// undo method

		@Override
		public boolean canUndo() {
			return true;
		}// canUndo method

		@Override
		public void redo() throws CannotRedoException {
			try
			{
				// doCommand reapplies the requested grid state and radio selection. Any exception
				// is rethrown as CannotRedoException, while undo has no such wrapping.
				doCommand();
			}
			catch(Exception e)
			{
				throw new CannotRedoException();
			}	
		}// redo method

		@Override
		public boolean canRedo() {
			return true;
		}// canRedo method

		@Override
		public void die() {
		}//die method

		@Override
		public boolean addEdit(UndoableEdit anEdit) {
			// Never absorbs a following edit, so each grid choice is its own undo step.
			return false;
		}//addEdit method

		@Override
		public boolean replaceEdit(UndoableEdit anEdit) {
			return false;
		}//replaceEdit method

		@Override
		public boolean isSignificant() {
			return true;
		}//isSignificant method

		@Override
		public String getPresentationName() {
			// A fixed string rather than a ResourceManager resource; the undo and redo names below
			// prefix it.
			return "View Gridlines";
		}//getPresentationName method

		@Override
		public String getUndoPresentationName() {
			return "Undo: " + getPresentationName();
		}//getUndoPresentationName method

		@Override
		public String getRedoPresentationName() {
			return "Redo: " + getPresentationName();
		}// getRedoPresentationName method
	}//UndoableViewGrids class
}// WBViewMenu class
