/*
 * Builds and drives the right-click menu of a chemical spreadsheet worksheet, adapting it to
 * whether the click landed on a table cell or on a column header. The constructor creates every
 * item once through loadChildren. showPopup then stores the clicked table, row, column, worksheet
 * and selected rows in fields, and enables, hides or relabels items before showing the menu. The
 * item listeners read those same fields later, so they act on whatever the last popup recorded.
 * Empty cells can have a new sample file created and bound to them, filled cells open in the
 * workspace, a workbook or a browser, and sorting records an undo snapshot of the worksheet.
 */
package com.welvitix.workspace.chemicalspreadsheet.menus;

import com.commonplatform.dataio.Project.ChemicalSpreadsheetItem;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.Window;
import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ChemicalSamplePool;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditClearAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCopyAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditCutAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditDeleteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditInsertAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditPasteAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEditRenameColumnAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateCellAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateCheckDetachedAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBEvaluateStopCellEvaluationAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewCellInformationAction;
import com.welvitix.workspace.chemicalspreadsheet.project.actions.WBViewSortAction;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;
import com.welvitix.workspace.menus.WorkspaceMenu;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.event.UndoableEditEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The <code>PLPopupMenu</code> shows up when the user clicks (with the right
 * button) inside the spreadsheet or on the column header of the active
 * <code>PLWorksheet</code>.
 * 
 */
public class PLPopupMenu extends JPopupMenu {
	
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(PLPopupMenu.class);
	
	/**
	 * Row indices selected in the table when the popup was last shown; a header click stores the
	 * single entry -1 instead. The open actions iterate these rows within the clicked column only.
	 */
	private int[] m_selectedCells = null;
	private PLTable m_PLTable;
	private WorkspaceMainFrame m_parentWindow;
	private ProjectWindow m_projectWindow;
	
	private javax.swing.JMenuItem openInWS;
    private javax.swing.JMenuItem openInWB;
    private javax.swing.JMenuItem openInBrowser;
	private javax.swing.JMenuItem deleteMenuItem;
    private javax.swing.JMenuItem insertMenuItem;
    private javax.swing.JMenuItem pasteMenuItem;
	
	private javax.swing.JMenuItem renameColumnMenuItem;
	private WBEditRenameColumnAction renameColumnAction;
	/**
	 * View row under the click, or -1 for a header click; the browser action reads the cell at
	 * this row.
	 */
	private int m_row;
	/**
	 * View column index under the click, taken from the column model's x lookup; sortColumns falls
	 * back to it when no column is selected.
	 */
	private int m_col;
	/**
	 * Worksheet-wide column index reported by PLTable for the click, handed to the rename action.
	 */
	private int m_colWW;

	private JMenuItem viewCellInfo;
    private JMenuItem evaluateCell;
    private JMenuItem evaluateCellRemotely;
    private JMenuItem evaluateCellRemotelyDetached;
    private JMenuItem stopEvaluateCell;
    
	private JCheckBoxMenuItem extendedHeaderItem;

    /**
     * Active tab of the active project window at popup time, cast to PLWorksheet; used for paste
     * and delete state, sorting, undo and the new sample folder.
     */
    private PLWorksheet worksheet;


	/**
	 * Direction codes that the two quick sort items pass to sortColumns.
	 */
	private static final int DESCENDING = 0;
	private static final int ASCENDING = 1;

	/**
	 * Column under the last click, looked up through m_col; shared by every item listener.
	 */
	private Column column;

	/**
	 * Creates a new instance of <code>PLPopupMenu</code>.
	 * 
	 * @param workSpace	the <code>WorkspaceMainFrame</code> which contains this menu
	 * @param projectWindow	the active {@link ProjectWindow} containing this menu
	 */
	public PLPopupMenu(WorkspaceMainFrame workSpace, ProjectWindow projectWindow) {
		super();
		
		m_parentWindow = workSpace;
		m_projectWindow = projectWindow;
		
		// Items are built only here; showPopup only changes their state, so a new item must be
		// added in loadChildren and, if it depends on the click, adjusted in showPopup.
		loadChildren();
	}
	
	/**
	 * Moves the popup menu to the position specified by the input event.
	 * @param evt the input <code>MouseEvent</code> describing which cell the
	 * popup applies to
	 */
	public void showPopup(MouseEvent evt) {
		// Only platform popup-trigger events do anything, so callers can forward both press and
		// release events and the menu opens on whichever one triggers on the platform.
		if(evt.isPopupTrigger()) {
			
			Component c = (Component) evt.getSource();
			
			if(c instanceof PLTable) {
				worksheet = (PLWorksheet) Workspace.getInstance().getActiveProjectWindow().getActiveTab();

				m_PLTable = (PLTable) c;
			
				// The column index comes from the x position in the column model, which follows
				// view order, and the row from rowAtPoint.
				int colIndex = m_PLTable.getColumnModel().getColumnIndexAtX(evt.getX());
				int rowIndex = m_PLTable.rowAtPoint(new Point(evt.getX(), evt.getY()));
				
				m_row = rowIndex;
				m_col = colIndex;
				m_colWW = m_PLTable.getWorksheetWideColumnIndex(evt);
	
			    // If the clicked cell is outside the current selection, the selection becomes just
			    // that cell; a click inside a multi-cell selection keeps it. Example: rows 2 to 4
			    // selected, right click on row 7 selects row 7 only.
			    if(!m_PLTable.isRowSelected(rowIndex) || !m_PLTable.isColumnSelected(colIndex)) {
			        m_PLTable.setColumnSelectionInterval(colIndex, colIndex);
			        m_PLTable.setRowSelectionInterval(rowIndex, rowIndex);
			    }

				// Only the selected row indices are kept; later actions apply them to the clicked
				// column, not to other selected columns.
				m_selectedCells = m_PLTable.getSelectedRows();
	
				column = (Column) m_PLTable.getColumnModel().getColumn(colIndex);
				
				// Cell information needs exactly one selected row and a non-null cell at that row
				// in the clicked column.
				viewCellInfo.setEnabled(m_selectedCells != null && m_selectedCells.length == 1 && column.getCellAt(m_selectedCells[0]) != null);
				
			    if(openInWS != null) {			  
			    	
			    	// The label depends on the clicked cell alone: editing an existing cell versus
			    	// opening a new window for an empty one.
			    	Cell cell = column.getCellAt(m_row);
			    	
			      if (cell!=null){
			    	  openInWS.setText(ResourceManager.getResource("EDIT_IN_WORKSPACE"));
			      }else{
			    	  openInWS.setText(ResourceManager.getResource("OPEN_IN__NEW_3DWINDOW"));
			      }
				
			      // Starts true only when at least one row is selected, and the &= turns it false
			      // as soon as one selected cell is null or lacks a sample reference. Example:
			      // rows 1 and 3 selected, row 3 empty gives false.
			      boolean resultingSamples = m_selectedCells.length > 0;
				for(int index : m_selectedCells) {
					resultingSamples &= column.getCellAt(index) != null && column.getCellAt(index).getChemicalSampleReference() != null;
				}
				
				// In the MD spreadsheet subtype an empty clicked cell cannot get a new sample, so
				// the item is disabled there even in a sample column.
				boolean newMDSample = cell == null && m_projectWindow.getSubType() == ProjectLeaderDocument.SubType.MD_SPREADSHEET;
				openInWS.setEnabled((column instanceof SampleColumn ||  resultingSamples) && !newMDSample);
			    }
			    
			    if(openInWB != null) {
			    	
			    	Cell cell = column.getCellAt(m_row);
			    	
			    	// Needs a non-null clicked cell; the short-circuit means the sample reference
			    	// is only read for columns that are not sample columns.
			    	openInWB.setEnabled(cell != null && (column instanceof SampleColumn ||  cell.getChemicalSampleReference() != null));
			    }
			    
			    // The browser item starts hidden and is shown only when the check below passes.
			    openInBrowser.setVisible(false);
			    
				
			    // Shown only for one selected row in a property column whose property ID matches,
			    // with a non-null cell at the clicked row.
			    if(openInBrowser != null && m_selectedCells.length == 1 && column != null && column instanceof PropertyColumn) {
			    	
			    	Cell cell = column.getCellAt(m_row);
			    	
			    	openInBrowser.setVisible(cell != null && ((PropertyColumn)column).getPropertyID().equals("PUBCHEM_COMPOUND_CID"));
			    }
			    
				
				// Paste is enabled whenever the worksheet reports any selection.
				pasteMenuItem.setEnabled(worksheet.getSelection().isAnythingSelected());
				
				// Counts of fully selected columns and rows decide whether delete is visible and
				// how it is labelled; columns win when both are present.
				int selectedColumnsCount = worksheet.getFullySelectedColumns().length;
				int selectedRowsCount = worksheet.getFullySelectedRows().length;
				
				deleteMenuItem.setVisible(selectedColumnsCount > 0 || selectedRowsCount > 0);
				
				if(selectedColumnsCount > 0) {
					deleteMenuItem.setText(ResourceManager.getString("WBEDITDELETECOLUMNS"));
				}else if(selectedRowsCount > 0) {
					deleteMenuItem.setText(ResourceManager.getString("WBEDITDELETEROWS"));
				}
				
				// The extended header toggle is only usable from a header click.
				extendedHeaderItem.setEnabled(false);
				
				WBEvaluateCellAction evaluateAction = (WBEvaluateCellAction)evaluateCell.getAction();

				// All three evaluate items share one test: not viewer mode, not demo licence, and
				// the local evaluate action reports that some cell can be evaluated.
				boolean canEvaluate = !WorkspaceMenu.isViewerMode() && !WELVITIXLicense.isDemoMode() && evaluateAction.canAnyCellEvaluate();
				evaluateCell.setEnabled(canEvaluate);
				evaluateCellRemotely.setEnabled(canEvaluate);
				evaluateCellRemotelyDetached.setEnabled(canEvaluate);				
				
				// Rename applies to headers only, so it is hidden for cell clicks; the header
				// branch shows it again.
				renameColumnMenuItem.setVisible(false);
							
				// Shown at the click position relative to the component that raised the event.
				show(evt.getComponent(), evt.getX(), evt.getY());
				
			} else if(c instanceof JTableHeader) {

				worksheet = (PLWorksheet) Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				
				JTableHeader header = (JTableHeader)c;
				
				// For a header click the table comes from the header; m_row is set to -1 because
				// no row was hit.
				m_PLTable = (PLTable) header.getTable();
				m_row = -1;
				m_col = m_PLTable.getColumnModel().getColumnIndexAtX(evt.getX());			
				
				m_colWW = m_PLTable.getWorksheetWideColumnIndex(evt);
				
				column = (Column) m_PLTable.getColumnModel().getColumn(m_col);				
				// A single -1 entry replaces the row selection, while the open items that iterate
				// it are disabled below.
				m_selectedCells = new int[] { -1 };
				
			    if(openInWS != null) {
			    	openInWS.setEnabled(false);
			    }
			    
			    if(openInWB != null) {
			    	openInWB.setEnabled(false);
			    }
			    
			    if(openInBrowser != null) {
			    	openInBrowser.setVisible(false);			    	
			    }
			    
			    extendedHeaderItem.setEnabled(true);
			    
			    // The rename action must learn the worksheet-wide column index before the item is
			    // shown, since it runs later on that index.
			    renameColumnAction.setRightClickedColumnIndex(m_colWW);
			    renameColumnMenuItem.setVisible(true);
				
				show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	}

	/**
	 * Creates the items in display order with separators. Most actions receive the main frame; the
	 * sort, cell information and stop actions also receive the project window that is active at
	 * construction time.
	 */
	private void loadChildren() {
		m_log.trace("loadChildren() --> Start");
		
		this.openInWS = new javax.swing.JMenuItem(ResourceManager.getResource("EDIT_IN_WORKSPACE"));
        this.openInWS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	boolean fireTableChanged = false;
            	// At most one more cell than the available 3D window count is processed. Example:
            	// 2 available windows handle the first 3 selected rows and ignore the rest.
            	final int windowLimit = Workspace.getInstance().getAvailable3DWindowCount() + 1;
            	for (int i = 0; i<m_selectedCells.length && i < windowLimit; i++){
            		int cellIndex = m_selectedCells[i];
            		Cell cell = column.getCellAt(cellIndex);
            		
            		// An empty cell gets a new sample document; a filled cell opens its existing
            		// file.
            		if(cell == null) {
            			// ask for a new file name and create a new document
            			{
	            			Document newDoc = null;
	                    	// Returns null when the user cancels the name dialog; then nothing is
	                    	// created for this cell and the loop moves on.
	                    	File targetFile = getNewSampleLocation();
	                    	try {
	                    		if(targetFile != null) {
	                    			// A new document is made from the workspace window template
	                    			// and then saved under the chosen name as a CSF file.
	                    			newDoc = Workspace.getInstance().createNewDocument(Workspace.getWorkspaceWindowTemplate().getName(), true);
	                    			// If saving fails or is cancelled, every view of the new
	                    			// document is closed by its default close action until none
	                    			// remain, and break ends the whole loop so the remaining cells
	                    			// are skipped.
	                    			if(!newDoc.saveAs(targetFile, CACheFileType.CSF, false)) {
	                    				// cancel by user
	                    				while(newDoc.getViewCount(true) > 0) {
	                    					Window window = newDoc.getView(0).getWindow();
	                    					if(window instanceof MDIChildWindow) {
	                    						((MDIChildWindow) window).doDefaultCloseAction();
	                    					}
	                    				}
	                    				
	                    				break;
	                    			}
	                    			
	                    	    	// The pool supplies the reference for the saved file's
	                    	    	// absolute path; the new SampleCell listens to it, the
	                    	    	// reference is registered in the pool and becomes the cell's
	                    	    	// value.
	                    	    	ChemicalSampleReference ref = ChemicalSamplePool.getInstance().getOrMakeChemicalSampleReference(newDoc.getFilePath().getAbsolutePath());
	                    	    	SampleCell sampleCell = new SampleCell(ref);
	                    	    	ref.addListener(sampleCell);
	                    	    	ChemicalSamplePool.getInstance().addReference(sampleCell.getChemicalSampleReference());
	                    	    	sampleCell.setValue(ref);
	                    	    	
	                    	    	// The new cell is placed in the clicked column at the selected
	                    	    	// row, and the reference is then marked as being edited.
	                    	    	column.setCellAt(sampleCell, cellIndex);
	                    	    	
	                    	    	ref.setEditing(true, null);
	                    	    	
	                    	    	// The table change is fired once after the loop instead of
	                    	    	// once per created cell.
	                    	    	fireTableChanged = true;
	                    			
	                    		}
	                    		
							}catch (Exception ex) {
								// Any failure while creating the sample is reported with this lead
								// message; the loop continues with the next cell.
								String messageLead = ResourceManager.getString("PL_POPUP_NEW_FAILED");
								(new AWTExceptionHandler()).handle(m_parentWindow, ex, messageLead);
							}		
            			
            			}
            			
            		}else {
            			// try to open the data file
                    	try {
        					// The reference is registered in the pool and the cell attached as its
        					// listener before the file at the reference's absolute path is opened.
        					ChemicalSamplePool.getInstance().addReference(cell.getChemicalSampleReference());
        					cell.getChemicalSampleReference().addListener(cell);
        					Workspace.getInstance().openFile(cell.getChemicalSampleReference().getAbsolutePath());

        				} catch (NullPointerException e) {
        					// A NullPointerException, for example from a cell without a sample
        					// reference, is shown as an error dialog instead of propagating.
        					String messageLead = ResourceManager.getString("PL_POPUP_EDIT_FAILED");
        					JOptionPane.showMessageDialog(m_parentWindow, messageLead + " - check if reference to chemical sample is correct.", messageLead, JOptionPane.ERROR_MESSAGE);
        				} catch (FileNotFoundException e) {
        					String messageLead = ResourceManager.getString("PL_POPUP_EDIT_FAILED");
        					(new AWTExceptionHandler()).handle(m_parentWindow, e, messageLead);
        				}
            		}            		
            	}   
            	
            	// Only set when at least one new sample cell was created.
            	if(fireTableChanged) {
            		m_PLTable.getDataModel().fireTableChanged();
            	}
            }
        });
        add(this.openInWS);
        
        //open in work book                   
        openInWB = new JMenuItem(ResourceManager.getResource("OPEN_IN_WORKBOOK"));
        openInWB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {           
            	// Unlike the workspace item there is no window limit here; every selected row is
            	// processed and empty cells are skipped.
            	for (int i = 0; i<m_selectedCells.length; i++){
	            	int cellIndex = m_selectedCells[i];
	            	Cell cell = column.getCellAt(cellIndex);
            	
	            	if(cell != null) {
	            		
	            		try {
	            			
	            			ChemicalSamplePool.getInstance().addReference(cell.getChemicalSampleReference());
	            			cell.getChemicalSampleReference().addListener(cell);
	            			
	            			boolean openNewWindow = true;
	            			
	            			// Open workbook windows are matched by the absolute path of their
	            			// document against the reference path; a match is brought to the front
	            			// and no new window opens.
	            			MDIChildWindow[] windows = Workspace.getInstance().getWindows(WorkbookWindow.class.getName());
	            			
	            			// bring an already open workbook for this sample to the front
	            			for (MDIChildWindow child : windows){
	            				if (child.getView().getDocument().getFilePath().getAbsolutePath().equals(cell.getChemicalSampleReference().getAbsolutePath())){
	            					openNewWindow = false;
	            					
	            					child.toFront();
	            					
	            					break;
	            				}
	            			}
	            			
	            			if (openNewWindow){
	            				// Without a match the sample opens with the workbook template.
	            				Workspace.getInstance().openDocument(cell.getChemicalSampleReference().getAbsolutePath(), Workspace.getWorkbookTemplate().getName(), true);
	            			}
	            			
						} catch (FileNotFoundException e1) {
							(new AWTExceptionHandler()).handle(m_parentWindow, e1, ResourceManager.getString("PL_POPUP_EDIT_FAILED"));
						} catch (Exception ex) {
							(new AWTExceptionHandler()).handle(m_parentWindow, ex, ResourceManager.getString("PL_POPUP_EDIT_FAILED"));
						}
	            	}
            	}
            	
        		// The table change is fired even when nothing was opened.
        		m_PLTable.getDataModel().fireTableChanged();
            }
        });
        add(openInWB);
        //end work book
        
        //open in browser
        openInBrowser = new JMenuItem(ResourceManager.getResource("OPEN_IN_BROWSER"));
        openInBrowser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// Uses the clicked row rather than the selection; showPopup shows this item only
            	// when exactly one row is selected.
            	Cell cell = column.getCellAt(m_row);
            	
	            	if(cell != null) {
	            		//pull the cid number from the cell.
	String cid = cell.getText();
	String pageURL = "http://pubchem.ncbi.nlm.nih.gov/summary/summary.cgi?cid="+cid;
	java.net.URI uri; 
	try {
		uri = new java.net.URI(pageURL);
		// Desktop.browse opens the URI in the system's default browser; an IO failure is shown to
		// the user, while a malformed URI is only logged.
		Desktop.getDesktop().browse(uri);
	} catch (IOException ioe){
		(new AWTExceptionHandler()).handle(m_parentWindow, ioe, "Cannot open a browser window");
    } catch (java.net.URISyntaxException use){
    	m_log.error("Failed to create URI", use);
	}
				}
            }
        });
        add(openInBrowser);
        //end browser

        addSeparator();
        
        CACheAction tmpAction;
        
        JMenuItem tmpMenuItem;
        
    	// tmpAction and tmpMenuItem are reused for each action; setIcon(null) makes every popup
    	// item show text only.
    	tmpAction = new WBEditCutAction(m_parentWindow, "WBEDITCUT", "WBEDITCUT_TOOLTIP", 'X');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		
		tmpAction = new WBEditCopyAction(m_parentWindow, "WBEDITCOPY", "WBEDITCOPY_TOOLTIP", 'C');
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);
		
		tmpAction = new WBEditPasteAction(m_parentWindow, "WBEDITPASTE", "WBEDITPASTE_TOOLTIP", 'V');
		// Paste, delete and insert items are kept in fields because showPopup changes their state.
		pasteMenuItem = add(tmpAction);
		pasteMenuItem.setIcon(null);
		
		tmpAction = new WBEditClearAction(m_parentWindow, "WBEDITCLEAR", "WBEDITCLEAR_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);

		addSeparator();
		
		tmpAction = new WBEditDeleteAction(m_parentWindow, "WBEDITDELETE", "WBEDITDELETE_TOOLTIP");
		deleteMenuItem = add(tmpAction);
		deleteMenuItem.setIcon(null);
		
		tmpAction = new WBEditInsertAction(m_parentWindow, "WBEDITINSERT", "WBEDITINSERT_TOOLTIP");
		insertMenuItem = add(tmpAction);
		insertMenuItem.setIcon(null);
		
		addSeparator();
		
		// The sort action is bound to the project window active when this menu is built, not when
		// it is shown.
		tmpAction = new WBViewSortAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(), "WBVIEWSORT", "WBVIEWSORT_TOOLTIP");
		tmpMenuItem = add(tmpAction);
		tmpMenuItem.setIcon(null);		
		
		// The quick sort items bypass the sort action and call sortColumns with a direction
		// constant.
		JMenuItem sortAscending = new JMenuItem(ResourceManager.getResource("SORT_ASCENDING"));

		sortAscending.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sortColumns(ASCENDING);
			}
			
		});
		
		add(sortAscending);
		
		JMenuItem sortDescending = new JMenuItem(ResourceManager.getResource("SORT_DESCENDING"));

		sortDescending.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				sortColumns(DESCENDING);
			}
			
		});
		
		add(sortDescending);
		
		addSeparator();
		
		tmpAction = new WBViewCellInformationAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(), "WBVIEWCELLINFORMATION", "WBVIEWCELLINFORMATION_TOOLTIP", 'I');
		// Kept in a field so showPopup can enable it for single-cell clicks.
		viewCellInfo = add(tmpAction);
		viewCellInfo.setIcon(null);
		
		// The action is kept so showPopup can hand it the right-clicked column index.
		renameColumnAction = new WBEditRenameColumnAction(m_parentWindow, "WBEDITRENAMECOLUMN", "WBEDITRENAMECOLUMN_TOOLTIP");
		renameColumnMenuItem = add(renameColumnAction);
		renameColumnMenuItem.setIcon(null);
		
		
		// Starts from the saved preference; toggling stores the new value, applies it to every
		// PropertyColumn of the last clicked table, then fires a table change.
		extendedHeaderItem = new JCheckBoxMenuItem(ResourceManager.getResource("WBEXTENDEDHEADER"), WELVITIXPreferences.isSpreadsheetExtendedHeader());
		extendedHeaderItem.setToolTipText(ResourceManager.getResource("WBEXTENDEDHEADER_TOOLTIP"));
        extendedHeaderItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	WELVITIXPreferences.setSpreadsheetExtendedHeader(extendedHeaderItem.isSelected());
            	
            	Enumeration<TableColumn> colEnum = m_PLTable.getColumnModel().getColumns();
            	
            	while(colEnum.hasMoreElements()) {
            		TableColumn column = colEnum.nextElement();
            		if(column instanceof PropertyColumn) {
            			((PropertyColumn)column).setExtendedHeader(extendedHeaderItem.isSelected());
            		}
            	}
            	m_PLTable.getDataModel().fireTableChanged();
            }
        });
        add(extendedHeaderItem);
		
		addSeparator();
		
		// The three evaluate items differ in destination and detached flag; showPopup casts this
		// item's action to WBEvaluateCellAction, so it must stay that type.
		tmpAction = new WBEvaluateCellAction(m_parentWindow, WBEvaluateCellAction.Destination.LOCAL, false, "EVALUATECELL", "WBEVALUATECELL_TOOLTIP", 'E');
		evaluateCell = add(tmpAction);
		evaluateCell.setIcon(null);
		
		tmpAction = new WBEvaluateCellAction(m_parentWindow, WBEvaluateCellAction.Destination.LOCAL_OR_REMOTE, false, "EVALUATECELLREMOTELY", "WBEVALUATECELLREMOTELY_TOOLTIP");
		evaluateCellRemotely = add(tmpAction);
		evaluateCellRemotely.setIcon(null);
		
		tmpAction = new WBEvaluateCellAction(m_parentWindow, WBEvaluateCellAction.Destination.REMOTE, true, "EVALUATECELLREMOTELYDETACHED", "WBEVALUATECELLREMOTELYDETACHED_TOOLTIP");
		evaluateCellRemotelyDetached = add(tmpAction);
		evaluateCellRemotelyDetached.setIcon(null);
		
		// Check and reattach share one action class and differ by the boolean flag; showPopup does
		// not change either item.
		tmpAction = new WBEvaluateCheckDetachedAction(m_parentWindow, "Check Detached", "Check current status of cells with detached calculations", false);
		add(tmpAction);
		
		tmpAction = new WBEvaluateCheckDetachedAction(m_parentWindow, "Reattach", "Reattach to remote calculations", true);
		add(tmpAction);
		
		tmpAction = new WBEvaluateStopCellEvaluationAction(m_parentWindow, Workspace.getInstance().getActiveProjectWindow(), "WBEVALUATESTOPCELLEVALUATION", "WBEVALUATESTOPCELLEVALUATION_TOOLTIP");
		// Stored in a field, though showPopup leaves its state to the action.
		stopEvaluateCell = add(tmpAction);
		stopEvaluateCell.setIcon(null);
		
		m_log.trace("loadChildren() --> End");
	}
	
	/**
	 * The undo snapshot is taken before sorting so that undoing restores the order before the
	 * sort.
	 */
	private void sortColumns(int direction) {

		final org.dom4j.Document copy = worksheet.createDocumentForUndo();		
		
		Column c = null;
	
		// fall back to the right-clicked column when nothing is selected
		if(m_PLTable.getSelectedColumn() < 0 && m_col >= 0) {
			c = (Column) m_PLTable.getColumnModel().getColumn(m_col);
		}
		else {
			c = (Column) m_PLTable.getColumnModel().getColumn(m_PLTable.getSelectedColumn());
		}
	
		if(c != null) {
			switch(direction) {
			case DESCENDING:
				worksheet.sortColumnDescending(c);
				break;
			case ASCENDING:
				worksheet.sortColumnAscending(c);
				break;
			}
	
			// An undo entry is registered only when a snapshot was produced; the sort itself runs
			// either way.
			if(copy != null) {
				Workspace.getInstance().getUndoManager().undoableEditHappened(
			          new UndoableEditEvent(worksheet, new WBUndoableEdit(ResourceManager.getResource("EDIT_SORT"), worksheet, copy)));
			}
			
			// Fired after sorting so the table repaints the new row order.
			worksheet.fireTableChanged();
		}
	}

	/**
	 * Displays a dialog where a new name for the associated data file can be
	 * chosen. The user can also abandon the operation, so the return value
	 * can be <code>null</code> - which means "Cancel" pressed.
	 * 
	 * @return a <code>File</code> object that will be the associated data file
	 * for the selected cell.
	 */
	private File getNewSampleLocation() {
		// New sample files go into the internal folder derived from the project path.
		String projectPath = worksheet.getProjectWindow().getProjectPath();
		File internalFolder = ChemicalSpreadsheetItem.getInternalFolder(new File(projectPath));
		
		File targetFile = null;

		String message = ResourceManager.getString("PL_POPUP_NEW_NAME");
		// Repeats until the user cancels or gives a name that does not yet exist. Example: "abc"
		// becomes "abc" plus the CSF suffix; if that file exists, the prompt repeats with a
		// message naming it.
		do {
			String name = JOptionPane.showInputDialog(m_parentWindow, message);
			// Cancelling returns null, since targetFile is null on every pass that reaches the
			// dialog.
			if(name == null) break;
			if(!name.endsWith(CACheFileType.CSF.getDotSuffix())) {
				name += CACheFileType.CSF.getDotSuffix();
			}
			
			targetFile = new File(internalFolder, name);
			if(targetFile.exists()) {
				targetFile = null;
				message = ResourceManager.getMessage("PL_POPUP_WRONG_NAME", name);
			}
		} while(targetFile == null);
		
		return targetFile;
	}
	
}
